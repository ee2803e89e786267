package com.zenriza.engine.core.api.impl.jdbc;

/**
 * How cells are written to a JDBC prepared statement.
 */
public class JdbcWriterProperties
{
	/**
	 * When set, a DATE column is written with setTimestamp (keeping the time of day) rather than
	 * setDate.
	 */
	private boolean dateAsTimestamp = false;

	public boolean isDateAsTimestamp()
	{
		return dateAsTimestamp;
	}

	public void setDateAsTimestamp(boolean dateAsTimestamp)
	{
		this.dateAsTimestamp = dateAsTimestamp;
	}
}
