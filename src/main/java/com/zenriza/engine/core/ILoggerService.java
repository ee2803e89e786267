/*
 * Hands out an ILogger looked up by a name string.
 */
package com.zenriza.engine.core;

public interface ILoggerService
{
	ILogger getLogger(String name);
}
