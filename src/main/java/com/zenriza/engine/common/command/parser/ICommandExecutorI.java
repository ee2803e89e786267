package com.zenriza.engine.common.command.parser;

public interface ICommandExecutorI {

	/**
	 * Execute the parsed command
	 * @param pCommandInstance The executing command and its parameters  
	 */
	public void execute(CommandInstanceI pCommandInstance) throws Exception;
	
}
