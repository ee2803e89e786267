package com.zenriza.runtime.jdbc;

import java.sql.Connection;

import org.apache.commons.dbcp2.DelegatingConnection;

/**
 * A connection that passes every call to the wrapped one.
 */
public class ConnectionWrapper extends DelegatingConnection<Connection>
{
	public ConnectionWrapper(Connection connection)
	{
		super(connection);
		setCacheState(false);
	}
}
