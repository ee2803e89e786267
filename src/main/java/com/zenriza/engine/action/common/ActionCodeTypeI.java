package com.zenriza.engine.action.common;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The code of an action run by the runtime, which hands in the actions and their parameters.
 */
public abstract class ActionCodeTypeI
{
	/**
	 * Sets the auto-commit mode of the connection when it differs from the wanted one.
	 */
	public static void setAutoCommit(Connection connection, boolean autoCommit) throws SQLException
	{
		if (connection.getAutoCommit() != autoCommit)
			connection.setAutoCommit(autoCommit);
	}

	public abstract String getLocalStringBindedParameter(ResultSet rSet, String name) throws EngineExceptionI;

	public abstract String getLocalStringBindedParameter(ResultSet rSet, String name, String defaultValue) throws EngineExceptionI;

	public abstract int getLocalIntegerBindedParameter(ResultSet rSet, String name) throws EngineExceptionI;

	public abstract String getLocalStringParameter(String name, String defaultValue) throws EngineExceptionI;
}
