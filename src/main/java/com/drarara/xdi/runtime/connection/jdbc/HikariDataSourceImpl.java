/*
 * Pooled data source that builds a HikariCP pool lazily, on first use, from the JDBC parameters.
 * The pool is created while the driver's class loader is set as the thread context loader. Errors
 * are masked when secrets are configured. Later credential refreshes push re-evaluated username
 * and password into the running pool's config bean instead of rebuilding the pool. Close shuts the
 * pool down once it exists.
 */
package com.drarara.xdi.runtime.connection.jdbc;

import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin;
import com.drarara.xdi.engine.common.exceptions.SecretStatementException;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

/**
 * Creates a data source implementation that relies on HikariCP for connection pooling.
 */
public class HikariDataSourceImpl extends AbstractDataSourceWrapperImpl {

	public HikariDataSourceImpl(JdbcParameters jdbcParameters) {
		super(jdbcParameters);
	}

	/**
	 * Null until doGetDataSource first succeeds; close and refreshCredentials both treat null as
	 * nothing to do.
	 */
	private HikariDataSource dataSource = null;


	private HikariConfig getHikariConfig() throws IExternalValueResolverPlugin.ExternalValueResolverException {
		final JdbcParameters jdbcParameters = getJdbcParameters();
		HikariConfig config = new HikariConfig(); 
		config.setAutoCommit(jdbcParameters.isAutocommit());
		config.setDriverClassName(jdbcParameters.getDriver());
		config.setMaximumPoolSize(jdbcParameters.getMaximumPoolSize());
		config.setMinimumIdle(jdbcParameters.getMinimumIdle());
		config.setJdbcUrl(jdbcParameters.getUrl());
		config.setUsername(jdbcParameters.evaluateSecuredExternalValues(jdbcParameters.getUsername()));
		config.setPassword(jdbcParameters.evaluateSecuredExternalValues(jdbcParameters.getPassword()));
		config.setConnectionTimeout(jdbcParameters.getConnectionTimeout());
		final List<String> connectionInitSqlsList = jdbcParameters.getConnectionInitSqls();
		if (!connectionInitSqlsList.isEmpty()) {
			// Multiple init statements are joined into one semicolon-separated string; for
			// example, ["SET A", "SET B"] becomes "SET A;SET B".
			config.setConnectionInitSql(String.join(";",connectionInitSqlsList));
		}
		config.setValidationTimeout(jdbcParameters.getValidationTimeout());
		config.setIdleTimeout(jdbcParameters.getIdleTimeout());
		config.setMaxLifetime(jdbcParameters.getMaxLifetime());
		config.setKeepaliveTime(jdbcParameters.getKeepAliveTime());
		// Without a validation query, HikariCP's own connection test applies.
		if(jdbcParameters.getValidationQuery()!=null) {
			config.setConnectionTestQuery(jdbcParameters.getValidationQuery());
		}
		// Every extra parameter property is passed to the driver as a string data source property.
		jdbcParameters.getProperties().forEach( (k,v) -> config.addDataSourceProperty(k.toString(), v.toString()));
		return config;
	}

	@Override
	protected DataSource doGetDataSource() throws SQLException {
		// Built once; later calls reuse the same pool.
		if( dataSource == null ) {
			// Change the thread context class loader for the duration of the DataSource configuration  
			ClassLoader current = Thread.currentThread().getContextClassLoader();
			try {
				// Set before the pool is built so that HikariCP loads the driver through the
				// module's class loader; getJDBCClassLoader also fails here if the driver cannot
				// be loaded.
				Thread.currentThread().setContextClassLoader(getJDBCClassLoader());
				dataSource = new HikariDataSource(getHikariConfig());
			}catch (Exception e) {
				// Hide exception information for secured configuration
				if( getJdbcParameters().hasSecrets() ) {
					// Replaces any failure, SQL or not, so no message or cause from the
					// configuration attempt is exposed.
					throw new SQLException(new SecretStatementException());
				}
				if( e instanceof SQLException ) {
					// Surface any SQLException as is
					throw (SQLException)e;
				}
				throw new SQLException(e);
			} finally {
				// Restored even when creation fails, so the calling thread keeps its own loader.
				Thread.currentThread().setContextClassLoader(current);
			}
		}
		return dataSource;
	}

	/* (non-Javadoc)
	 * @see com.drarara.xdi.runtime.connection.jdbc.AbstractDataSourceWrapperImpl#close()
	 */
	@Override
	public void close() throws SQLException {
		if(dataSource != null) {
			dataSource.close();
		}
	}

	@Override
	protected void refreshCredentials() throws IExternalValueResolverPlugin.ExternalValueResolverException {
		// Before first use there is no pool to update; the first build evaluates the credentials
		// itself in getHikariConfig.
		if(dataSource == null) {
			// DataSource hasn't been created yet so nothing to do.
			return;
		}
		JdbcParameters jdbcParameters = getJdbcParameters();
		// Changes how the pool logs in for connections it opens afterwards, without rebuilding the
		// pool.
		dataSource.getHikariConfigMXBean()
		.setUsername(getJdbcParameters().evaluateSecuredExternalValues(jdbcParameters.getUsername()));
		dataSource.getHikariConfigMXBean()
		.setPassword(getJdbcParameters().evaluateSecuredExternalValues(jdbcParameters.getPassword()));
	}
}
