package com.zenriza.engine.common.command.parser;

import java.util.List;
import java.util.regex.Matcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandInstanceI {

	CommandI fatherCommand;

	List <CommandParameterI> commandParameterList = null;
	Matcher matcher = null;
	private final Logger logger = LogManager.getLogger(getClass());

	public CommandInstanceI(CommandI pFatherCommand, Matcher pMatcher, List <CommandParameterI> pCommandParameterList) {
		fatherCommand = pFatherCommand;
		matcher = pMatcher;
		commandParameterList = pCommandParameterList;
	}

	/**
	 * Return the command line parameter value
	 * 
	 * @param num Index of the parameter
	 * @return The associated value without surrounding quotes, null if unknown
	 */
	public String getParameterValue(int num) 
	{
		try {
			if (num < 0 || num >= commandParameterList.size()) {
				return null;
			}
			CommandParameterI cParam = commandParameterList.get(num);
			String value = matcher.group(cParam.getPosition());
	
			if (value == null)
				return value;
			
			
			//	Quoted value: strip the quotes
			String pattString = "\"[^\"]*\"|'[^']*'";	//$NON-NLS-1$
			
			if (!value.matches(pattString))
				return value;
			
			return value.substring(1,value.length()-1);
		}
	  	catch (Exception e)
		{
	  		logger.warn("error getting parameter value", e); //$NON-NLS-1$
	  		return null;
		}	
	}

	public CommandI getFatherCommand()
	{
		return fatherCommand;
	}
}
