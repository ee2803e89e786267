package com.zenriza.engine.core.main.connections;

import com.zenriza.engine.core.manager.IActionContext;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

/**
 * A connection declared in the runtime: its parameters and the runtime data source that holds its
 * open connections.
 */
public interface ConnectionManagerI
{
	String getConnectionParameter(IActionContext actionContext, String name) throws EngineExceptionI;

	boolean hasRuntimeDataSource();

	<T> RuntimeDatasource<T> getRuntimeDataSource();

	void setRuntimeDataSource(RuntimeDatasource<?> dataSource);

	/**
	 * Releases every lock the current thread holds on this connection.
	 */
	void unlockAll();
}
