package com.zenriza.engine.core.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A prepared statement whose rows are read back by named result sets instead of being sent to a
 * database. The forms without a case-sensitivity flag define columns whose labels are matched
 * ignoring case.
 */
public interface IPreparedStatementToResultSet extends PreparedStatement
{
	void setColumn(int column, String columnName, int type, boolean caseSensitive) throws SQLException;

	default void setColumn(int column, String columnName, int type) throws SQLException
	{
		setColumn(column, columnName, type, false);
	}

	void setColumnName(int column, String columnName, boolean caseSensitive) throws SQLException;

	default void setColumnName(int column, String columnName) throws SQLException
	{
		setColumnName(column, columnName, false);
	}

	/**
	 * Creates the queue (on file or in memory) and one result set for each name.
	 */
	void setConsumers(boolean fileQueue, String... names) throws SQLException;

	ResultSet getResultSet(String id) throws SQLException;

	/**
	 * Ends the rows and waits until every result set has read them.
	 */
	void end() throws SQLException;
}
