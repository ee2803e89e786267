package com.zenriza.engine.core.api.impl;

/**
 * How one cell is mapped: the column it is read from (1-based index, name, JDBC type of
 * java.sql.Types) and the one it is written to.
 */
public class CellMapProperties
{
	public int sourceIndex;
	public String sourceName;
	public int sourceType;
	public int targetIndex;
	public String targetName;
	public int targetType;
}
