package com.zenriza.engine.core.api.impl.jdbc;

/**
 * How cells are read from a JDBC result set.
 */
public class JdbcReaderProperties
{
	/**
	 * When set, a DATE column is read as a java.sql.Timestamp (keeping its time of day) rather than
	 * a java.sql.Date.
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
