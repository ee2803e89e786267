/*
 * Keeps a list of CommandI definitions. A command line is dispatched to the executor of the first
 * one, in list order, whose generated regexp matches the whole line. The executor receives a
 * CommandInstanceI built from the matcher and the parameter list. Unmatched input raises
 * CommandParserExceptionI.
 */
package com.zenriza.engine.common.command.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandLineParserI {

	List <CommandI> lstCommand = new ArrayList<CommandI>();
	
	public CommandLineParserI() {
	}

	public void AddCommand(CommandI command) {
		lstCommand.add(command);
	}
	
	/**
	 * Linear search by exact name; returns null if no command has that name.
	 */
	public CommandI getCommandNamed(String pCommandName)
	{
		Iterator<CommandI> it = lstCommand.iterator();
		while (it.hasNext() )
		{
			CommandI ci = it.next();
			if ( ci.getCommandName().equals(pCommandName))
				return ci;
		}
		return null;
	}
	
	/**
	 * Execute a command, parse it and execute the corresponding command if recognized
	 * @param pRealCommand The desired command line
	 * @throws CommandParserExceptionI
	 */
	public void executeCommandLine(String pRealCommand) throws CommandParserExceptionI, Exception {
		// check if desired command is recognized
		boolean commandFound = false; 

		Iterator<CommandI> it = lstCommand.iterator();
		
		while ( (it.hasNext()) && (!commandFound) ) {
			CommandI tempCom = it.next();
			if (pRealCommand.matches(tempCom.getCommandRegexp())) {
				commandFound = true;
				
				ICommandExecutorI ce = tempCom.getCommandExecutorI();
				
				// Prepare and compile subst pattern
				Pattern generatedPattern = Pattern.compile(tempCom.getCommandRegexp());
								
				// The pattern is compiled again to get a matcher, and matches must run before
				// CommandInstanceI can read its groups.
				Matcher m2 = generatedPattern.matcher(pRealCommand);
				
				if (m2.matches()) {
					CommandInstanceI ci = new CommandInstanceI(tempCom, m2, tempCom.getMetadataList()); 
					ce.execute(ci);
				}
			}
		}
		
		if (!commandFound) {
			throw new CommandParserExceptionI(Messages.getString("CommandLineParserI.0"));		//$NON-NLS-1$
		}
	}

	/**
	 * Sorts the stored list in place, so later dispatch in executeCommandLine also follows name
	 * order.
	 */
	public List <CommandI> getLstCommands() {
		Collections.sort(lstCommand);
		return lstCommand;
	}
	
	
}
