package com.zenriza.engine.core.main.connections;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

/**
 * A connection held by a {@link RuntimeDatasource}.
 * @param <T> the type of the underlying connection
 */
public interface RuntimeConnection<T>
{
	T getUnderlyingConnection();

	/**
	 * Ends the work on the connection, committing it or not, and closes it.
	 */
	void close(boolean commit) throws EngineExceptionI;
}
