/*
 * Declares a logger: error, warn, info and debug with an optional throwable, a message-only trace,
 * a keyed diagnostic context and an enabled check.
 */
package com.zenriza.engine.core;

public interface ILogger
{
	void error(String message);

	void error(String message, Throwable t);

	void warn(String message);

	void warn(String message, Throwable t);

	void info(String message);

	void info(String message, Throwable t);

	void debug(String message);

	void debug(String message, Throwable t);

	void trace(String message);

	void putMDC(String key, String value);

	void clearMDC();

	boolean isEnabled();
}
