package com.drarara.xdi.engine.common.exceptions;

/**
 * Stands in place of an exception whose message could reveal a secret (a password, a resolved external value).
 */
public class SecretStatementException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SecretStatementException()
	{
		super("The statement holds secret values: its error is not shown");
	}
}
