/*
 * A checked exception built from either a message or a wrapped cause.
 */
package com.drarara.xdi.engine.common.exceptions;

public class OtherExceptionI extends Exception
{
	private static final long serialVersionUID = 1L;

	public OtherExceptionI(String message)
	{
		super(message);
	}

	public OtherExceptionI(Throwable cause)
	{
		super(cause);
	}
}
