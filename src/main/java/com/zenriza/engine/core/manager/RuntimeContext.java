package com.zenriza.engine.core.manager;

/**
 * The settings of the runtime that the actions fall back on.
 */
public class RuntimeContext
{
	public int DEFAULT_FETCH_SIZE;
	public int DEFAULT_BATCH_SIZE;
	public String TECH_OBJECT_START_DELIMITER;
	public String TECH_OBJECT_END_DELIMITER;
}
