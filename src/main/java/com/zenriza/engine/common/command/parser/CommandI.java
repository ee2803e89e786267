package com.zenriza.engine.common.command.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandI implements Comparable<CommandI>
{
	final static String paramPattern			= "<[^\\s]*>";
	final static String spacesPattern			= "[ \\t]";
	/**
	 * The three alternatives are a bare placeholder, a bracketed option containing a placeholder,
	 * and a bracketed option without any placeholder.
	 */
	final static String optionOrNotParamPattern = "(<[^\\s]*>)|(\\[[^\\]]*<[^\\s]*>\\])|(\\[[^<>]*\\])";

	private String       commandName		= null;
	private String       commandModel		= null;
	private String       commandRegexp		= null;
	private boolean      deprecated			= false;
	private String       seeCommand			;
	private String       commandDefinition	= null;
	private ArrayList<CommandParameterI> commandParameterList = new ArrayList<CommandParameterI>();
	private ICommandExecutorI commandExecutor = null;

	/**
	 * Runs the main constructor first, so the regexp and parameter list are built before the
	 * deprecation flags are set.
	 */
	public CommandI(String pCommandName, String pCommandModel, String pCommandDefinition, ICommandExecutorI pCommandExecutor, boolean deprecated, String seeCommand) throws CommandParserExceptionI
	{
		this(pCommandName,pCommandModel,pCommandDefinition,pCommandExecutor);
		this.deprecated = deprecated;
		this.seeCommand = seeCommand;
	} 
	public CommandI(String pCommandName, String pCommandModel, String pCommandDefinition, ICommandExecutorI pCommandExecutor) throws CommandParserExceptionI
	{
		commandName			=pCommandName;
		commandModel		=pCommandModel;
		commandDefinition	=pCommandDefinition;
		commandExecutor		=pCommandExecutor;
		CommandParameterI comParam = null;

		try
		{
			// Turn the command model into a regular expression
			commandRegexp = 	commandModel.
					       		replace("[", "(").replace("]*", ")*").replace("]", ")?").
					       		replaceAll(paramPattern, "(\"[^\"]*\"|'[^']*'|[^'\"\\\\s][^\\\\s]*)").
					       		replaceAll(spacesPattern, "[\\\\s]*")
					       	+ "[\\s]*";
		}
		catch(Exception e)
		{
			throw new CommandParserExceptionI(Messages.getString("CommandI.0"), e);		//$NON-NLS-1$
		}

		try
		{			
			Pattern optionOrNotPatt = Pattern.compile(optionOrNotParamPattern);
			Matcher m1 = optionOrNotPatt.matcher(commandModel);		
			int paramPos = 0;
			while (m1.find())
			{
				paramPos ++;
				//param
				if (m1.group(1) != null)
				{
					comParam = new CommandParameterI(m1.group(1).replace("<", "").replace(">", ""),false,paramPos);	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					commandParameterList.add(comParam);
				}
				else
				{
					// Optional command
					if ((m1.group(3) != null) && (m1.group(2) == null) && (m1.group(1) == null))
					{
						// The stored name is the bracketed text with its brackets, such as "[-v]".
						comParam = new CommandParameterI(m1.group(3),false,paramPos);	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						commandParameterList.add(comParam);
					}
					// optional param
					else
					{
						String t = m1.group(2);
						// A bracket holding a placeholder opens two groups, the option's and the
						// placeholder's. The extra step makes the position point at the inner
						// value group. For example, "[-o <b>]" after "<a>" gets position 3.
						paramPos ++;
						comParam = new CommandParameterI(t.substring(t.indexOf("<")+1,t.indexOf(">")),true, paramPos);	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						commandParameterList.add(comParam);
					}
				}
			}
		}		
		catch(Exception e)
		{
			throw new CommandParserExceptionI(Messages.getString("CommandI.1"), e);		//$NON-NLS-1$
		}
	}
	
	/**
	 * The index is a list index, not a group index; it returns null outside 0..size-1.
	 */
	public CommandParameterI getParameterMetadata(int num)
	{
		if (num < commandParameterList.size() && num >= 0 )
		{
			return commandParameterList.get(num);
		}
		return null;
	}
	
	public List<CommandParameterI> getMetadataList()
	{
		return commandParameterList;
	}
	
	public ICommandExecutorI getCommandExecutorI()
	{
		return commandExecutor;
	}

	public String getCommandName() 
	{
		return commandName;
	}

	public String getCommandRegexp() 
	{
		return commandRegexp;
	}

	public String getCommandDefinition() 
	{
		return commandDefinition;
	}

	public String getCommandModel() 
	{
		return commandModel;
	}
	
	public boolean isDeprecated()
	{
		return this.deprecated;
	}
	
	public String getSeeCommand()
	{
		return this.seeCommand;
	}
	
	/**
	 * Used by CommandLineParserI.getLstCommands to sort commands alphabetically by name.
	 */
	@Override
	public int compareTo(CommandI other) 
	{
		return getCommandName().compareTo(other.getCommandName());		
	}
}
