package com.zenriza.engine.core;

import com.zenriza.engine.common.logger.LoggerServiceImpl;

/**
 * Hands out the logger service in use.
 */
public final class LoggerService
{
	private static final ILoggerService current = new LoggerServiceImpl();

	private LoggerService()
	{
	}

	public static ILoggerService getCurrent()
	{
		return current;
	}
}
