package com.zenriza.engine.core.main.connections;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

/**
 * Holds the open connections of a connection manager, one for each connection name.
 * @param <T> the type of the underlying connections
 */
public interface RuntimeDatasource<T>
{
	/**
	 * @return the connection of that name, opened on the first call
	 */
	RuntimeConnection<T> getConnection(String name) throws EngineExceptionI;
}
