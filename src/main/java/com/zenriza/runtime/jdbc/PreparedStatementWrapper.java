package com.zenriza.runtime.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.dbcp2.DelegatingPreparedStatement;

/**
 * A prepared statement that passes every call to the wrapped one.
 */
public class PreparedStatementWrapper extends DelegatingPreparedStatement
{
	public PreparedStatementWrapper(PreparedStatement statement)
	{
		super(null, statement);
	}

	@Override
	public Connection getConnection() throws SQLException
	{
		return getDelegate().getConnection();
	}
}
