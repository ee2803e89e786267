/*
 * A checked exception built from a cause, with or without a message; there is no message-only
 * constructor.
 */
package com.zenriza.engine.common.exceptions;

public class EngineExceptionI extends Exception
{
	private static final long serialVersionUID = 1L;

	public EngineExceptionI(Throwable cause)
	{
		super(cause);
	}

	public EngineExceptionI(String message, Throwable cause)
	{
		super(message, cause);
	}
}
