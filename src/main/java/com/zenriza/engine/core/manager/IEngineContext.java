package com.zenriza.engine.core.manager;

/**
 * The context of the engine an action runs in.
 */
public interface IEngineContext
{
	RuntimeContext getRuntimeContext();
}
