/*
 * Non-pooled data source that loads and instantiates the configured driver on each connection
 * request and connects with it directly. The no-argument getConnection passes the configured
 * username and password to the two-argument form. That form merges them into the parameter
 * properties, applies autocommit and runs any init SQL before returning. Driver errors are masked
 * when the parameters hold secrets, and any non-SQL failure is wrapped in SQLException.
 */
package com.drarara.xdi.runtime.connection.jdbc;

import com.drarara.xdi.engine.common.exceptions.SecretStatementException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

/**
 * A simple DataSource implementation that opens a new Connection from the configured JDBC {@link Driver}
 * on each request.
 */
public class DriverManagerDataSourceImpl extends AbstractDataSourceImpl {

	private PrintWriter printWriter;

	public DriverManagerDataSourceImpl(JdbcParameters jdbcParameters) {
		super(jdbcParameters);
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		if(printWriter == null) {
			// Throws rather than returning null until a writer has been set.
			throw new UnsupportedOperationException(Messages.getString("jdbc.notPrintWriter"));
		}
		return printWriter;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		this.printWriter = out;
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		throw new UnsupportedOperationException(Messages.getString("jdbc.notImplemented"));
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		// Always reports zero; setting a timeout is rejected above.
		return 0;
	}


	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped, since it wraps no other data source.
		if (iface.isInstance(this)) {
			return (T) this;
		} else {
			throw new SQLException("DataSource of type [" + getClass().getName() +
					"] cannot be unwrapped as [" + iface.getName() + "]");
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return (iface.isInstance(this));
	}

	@Override
	public final Connection getConnection() throws SQLException {
		final JdbcParameters jdbcParameters = getJdbcParameters();
		return getConnection(jdbcParameters.getUsername(), jdbcParameters.getPassword());
	}

	/**
	 * Connect to the given database using the configured {@link Driver}, the given {@code properties} and 
	 * {@link JdbcParameters#getUrl}.
	 * @param driver The {@link Driver} to use
	 * @param properties The {@link Properties} to use
	 * @return The newly created {@code Connection}
	 * @throws SQLException if an error occurs
	 */
	private Connection doConnect(final Driver driver, final Properties properties) throws SQLException {
		final JdbcParameters jdbcParameters = getJdbcParameters();
		try {
			return driver.connect(jdbcParameters.getUrl(), properties);
		} catch (SQLException e) {
			// When secrets are configured, the driver's message and cause are discarded and
			// replaced by an exception carrying only a SecretStatementException.
			throw jdbcParameters.hasSecrets() ? new SQLException(new SecretStatementException()) : e;
		}
	}

	/**
	 * Resolves the class loader first, so errors about a missing module or driver surface before
	 * instantiation. Each call creates a new Driver instance; nothing is cached.
	 */
	public  Driver instanciateDriver() throws Exception {
		ClassLoader cl       = this.getJDBCClassLoader();
		String      driverName = this.getJdbcParameters().getDriver();

		try {
			@SuppressWarnings("unchecked") Class<Driver> clazz =
					(Class<Driver>) Class.forName (driverName, true, cl);

			return clazz.getDeclaredConstructor ()
					.newInstance ();
		}
		catch (ClassNotFoundException ex) {
			throw new Exception (String.format (Messages.getString("JdbcDataSource.2"), 
					cl, 
					driverName), ex); //$NON-NLS-1$
		}
	}

	@Override
	public final Connection getConnection(final String username, final String password) throws SQLException {
		Driver driver = null;
		Connection conn = null;
		final JdbcParameters jdbcParameters = getJdbcParameters();
		try {
			driver = instanciateDriver();

			final Properties mergedProps = new Properties();
			// Copied into a fresh Properties object so the user and password set below never
			// change the shared parameter properties.
			mergedProps.putAll(jdbcParameters.getProperties());
			if (username != null) {
				// A null credential leaves any user or password already in the properties
				// untouched; a non-null one goes through secured external value evaluation first.
				mergedProps.setProperty("user", jdbcParameters.evaluateSecuredExternalValues(username)); //$NON-NLS-1$
			}
			if (password != null) {
				mergedProps.setProperty("password", jdbcParameters.evaluateSecuredExternalValues(password)); //$NON-NLS-1$
			}

			
			conn = doConnect(driver, mergedProps);
			// Set before the init statements run, so with autocommit off they execute inside the
			// connection's first transaction.
			conn.setAutoCommit(jdbcParameters.isAutocommit());
			final List<String> initSqls = jdbcParameters.getConnectionInitSqls();
			if (!initSqls.isEmpty()) {
				Statement stmt = null;
				try {
					stmt = conn.createStatement();
					for (String sql : initSqls) {
						stmt.execute(sql);
					}
				} finally {
					if (stmt != null) {
						stmt.close();
					}
				}
			}
			return conn;
		} catch (SQLException ex) {
			// Rethrown unchanged so that only non-SQL failures, such as driver loading errors, get
			// wrapped below; a connection opened before the failure is closed first.
			if (conn != null) {
				conn.close();
			}
			throw ex;
		} catch(Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Nothing to refresh, because credentials are evaluated anew on every connection request.
	 */
	@Override
	protected void refreshCredentials() {
		// Do nothing
	}
}
