package com.zenriza.engine.core.jdbc;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

/**
 * Reads named result sets and writes the values they hold into the declared targets.
 */
public interface INamedResultSetsProcessor
{
	void run() throws EngineExceptionI;
}
