/*
 * Checked exception raised by CommandLineParser for unknown, repeated or missing parameters.
 */
package com.zenriza.engine.common.command.parser;

public class CommandParserException extends Exception
{

	public CommandParserException(String message)
	{
		super(message);
	}

}
