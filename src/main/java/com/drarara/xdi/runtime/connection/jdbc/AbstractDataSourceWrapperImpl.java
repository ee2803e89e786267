/*
 * Base for data sources that forward every DataSource call to an underlying instance created
 * lazily by doGetDataSource. Each forwarded call obtains that instance first, so the first call of
 * any kind triggers creation and can throw SQLException if creation fails. Subclasses own the
 * underlying instance and release it in close. DataSourceManager's cache calls close when an entry
 * is removed.
 */
package com.drarara.xdi.runtime.connection.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public abstract class AbstractDataSourceWrapperImpl extends AbstractDataSourceImpl {

	protected AbstractDataSourceWrapperImpl(JdbcParameters jdbcParameters) {
		super(jdbcParameters);
	}

	/**
	 * Creates the underlying {@link DataSource}
	 * @return The newly created (or existing if already created) {@link DataSource}
	 * @throws SQLException if the {@link DataSource} was not created
	 */
	protected abstract DataSource doGetDataSource() throws SQLException;
	
	@Override
	public Connection getConnection() throws SQLException {
		// Connections come from the underlying instance, so pooling, timeouts and credentials
		// depend entirely on what doGetDataSource builds.
		return doGetDataSource().getConnection();
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return doGetDataSource().getConnection(username, password);
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return doGetDataSource().getLogWriter();
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		doGetDataSource().setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		doGetDataSource().setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return doGetDataSource().getLoginTimeout();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Passes the request to the underlying instance rather than testing this wrapper itself.
		return doGetDataSource().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return doGetDataSource().isWrapperFor(iface);
	}

	/**
	 * Closes the underlying data source
	 * @throws SQLException if an error occurs
	 */
	public abstract void close() throws SQLException;
}
