package com.zenriza.engine.core.jdbc;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

/**
 * Tells whether the current rows of two result sets have the same values in pairs of key columns.
 */
public interface IResultSetsKeyPairComparator
{
	void declareKeyPairByPosition(int columnPositionLeft, int columnPositionRight) throws EngineExceptionI;

	void declareKeyPairByName(String colNameLeft, String colNameRight) throws EngineExceptionI;

	void declareKeyPairByHomonymy(String colName) throws EngineExceptionI;

	boolean compare() throws EngineExceptionI;
}
