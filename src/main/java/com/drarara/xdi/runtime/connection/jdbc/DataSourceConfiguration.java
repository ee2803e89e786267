/*
 * Cache key describing one data source: whether it is pooled, plus its JDBC parameters. Equality
 * and hash code cover both fields, so two configurations with equal parameters share one cached
 * data source. Changing either field after the object has been used as a key would break lookup.
 */
package com.drarara.xdi.runtime.connection.jdbc;

import java.util.Objects;

public class DataSourceConfiguration {
	/**
	 * Read once for each instance. Pooling is on unless the system property is set to "true" (any
	 * case); if the property is absent or has any other value, it stays on.
	 */
	private boolean enablePool = ! Boolean.getBoolean("com.drarara.xdi.runtime.jdbc.disablePool");

	private final JdbcParameters jdbcParameters = new JdbcParameters();
	
	public boolean isEnablePool() {
		return enablePool;
	}
	
	/**
	 * Sets whether or not the {@link DataSource} should be configured for connection pooling
	 * <p>If set to {@code true}, the {@link DataSource} will use HikariCP for connection pooling. 
	 * If set to {@code false}, each connection creation will create a new standalone connection.</p>
	 * <p>This <b>defaults</b> to {@code true} except if the java property <b>"com.drarara.xdi.runtime.jdbc.disablePool"</b>
	 * is set to {@code true}.</p>
	 * @param enablePool {@code true} if the datasource should use a connection pool.
	 * @return The {@link DataSourceConfiguration} itself (Builder style)
	 */
	public DataSourceConfiguration enablePool(boolean enablePool) {
		this.enablePool = enablePool;
		return this;
	}

	public JdbcParameters jdbcParameters() {
		return jdbcParameters;
	}

	@Override
	public int hashCode() {
		// Must stay consistent with equals, because instances are LoadingCache keys.
		return Objects.hash(enablePool, jdbcParameters);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataSourceConfiguration other = (DataSourceConfiguration) obj;
		if (enablePool != other.enablePool || !Objects.equals(jdbcParameters, other.jdbcParameters))
			return false;
		return true;
	}
}
