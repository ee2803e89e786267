package com.zenriza.engine.core.jdbc;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

/**
 * Tells whether the key columns of the current row of a result set have the values of the row
 * compared before.
 */
public interface IResultSetPreviousRowComparator
{
	void declareKey(int columnPosition) throws EngineExceptionI;

	boolean compare() throws EngineExceptionI;
}
