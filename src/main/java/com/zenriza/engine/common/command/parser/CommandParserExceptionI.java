/*
 * Checked exception used by CommandI and CommandLineParserI for unparsable models and unmatched
 * command lines.
 */
package com.zenriza.engine.common.command.parser;

public class CommandParserExceptionI extends Exception {

	public CommandParserExceptionI() {
	}

	public CommandParserExceptionI(String message, Throwable cause) {
		super(message, cause);
	}

	public CommandParserExceptionI(String message) {
		super(message);
	}

	public CommandParserExceptionI(Throwable cause) {
		super(cause);
	}
	
}
