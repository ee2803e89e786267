package com.zenriza.engine.core.manager;

import com.zenriza.engine.core.main.connections.ConnectionManagerI;
import com.zenriza.engine.core.main.connections.RuntimeDatasource;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import java.sql.Connection;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The context the runtime gives an action while it runs: its name and id, and the connections it
 * may use.
 */
public interface IActionContext
{
	String getActionName();

	String getActionId();

	/**
	 * @return the lock held while the connections of the action are looked up or created
	 */
	ReentrantLock getConnectionlock();

	boolean existsConnectionManager(String connectionName);

	ConnectionManagerI getConnectionManager(String connectionName) throws EngineExceptionI;

	/**
	 * Creates the runtime data source that holds the JDBC connections of a connection manager.
	 */
	RuntimeDatasource<Connection> createJdbcContainer(ConnectionManagerI connectionManager) throws EngineExceptionI;

	IEngineContext getEngineContext();
}
