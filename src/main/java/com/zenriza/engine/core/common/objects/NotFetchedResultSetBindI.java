package com.zenriza.engine.core.common.objects;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Gives the result sets of a statement by id, before any of their rows is fetched.
 */
public interface NotFetchedResultSetBindI
{
	ResultSet initResultSet(String resultSetId) throws SQLException;

	ResultSet getResultSet(String resultSetId) throws SQLException;

	void closeResultSet(String resultSetId) throws SQLException;
}
