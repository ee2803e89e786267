/*
 * Offers an execute method that takes a parsed command instance and does nothing.
 */
package com.zenriza.engine.common.command.parser;

public class CommandExecutorI {
	public void execute(CommandInstanceI pCommandInstance) { }
}
