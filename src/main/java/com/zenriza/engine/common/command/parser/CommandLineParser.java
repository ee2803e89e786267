/*
 * Parses a command line by reflection into a new instance of a registered class. register maps a
 * CommandLine annotation to a class and records help text. parse looks for a registration whose
 * startWith begins the input, keeping it in the command and clazz fields. It removes removeString
 * and splits the rest with cutCommands. The tokens are read as flag names, taken from
 * CommandParameter names and aliases on public fields, each followed by values written through
 * addValue. isFill decides when a field is complete, so the next token is read as a flag again.
 * Afterwards, any required parameter that is still unfilled raises CommandParserException. The
 * method returns null when nothing matches.
 */
package com.zenriza.engine.common.command.parser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommandLineParser
{
	CommandLine				command;
	Class					clazz;
	Map<CommandLine, Class>	commandsMap	= new HashMap<CommandLine, Class>();

	public Object parse(String commandString)
			throws
			Exception
	{
		this.command = null;
		this.clazz = null;
		for (Map.Entry<CommandLine, Class> en : commandsMap.entrySet())
		{
			// startWith is used as a regex in which each space may be a run of spaces. Replacing
			// the first match with a marker and testing startsWith shows whether the match sits at
			// the very start; "set var" matches "set   var x".
			if (commandString.replaceFirst(en.getKey().startWith().replace(" ", "[ ]+"), "¤¤¤¤¤¤¤").startsWith("¤¤¤¤¤¤¤"))
			{
				this.command = en.getKey();
				this.clazz = commandsMap.get(en.getKey());
				break;
			}
		}
		if (command != null)
		{
			// The "^" removes removeString only as a leading occurrence, and trim drops the gap
			// before the first argument.
			commandString = commandString.replaceFirst("^" + command.removeString().replace(" ", "[ ]+"), "").trim();

			Class<?> targetClass = this.clazz;
			Map<String, Field> fields = new HashMap<String, Field>();
			// getFields sees only public fields, inherited ones included, so only those can be set
			// from the input.
			for (Field f : targetClass.getFields())
			{
				CommandParameter parameter = f.getAnnotation(CommandParameter.class);
				if (parameter != null)
				{
					fields.put(parameter.name(), f);
					for (String alias : parameter.aliases())
					{
						fields.put(alias, f);
					}
				}
			}
			Object instance = clazz.newInstance();
			String[] currentArgs = cutCommands(commandString);
			int i = 0;
			Field field = null;
			String previous = null;
			// field is the flag whose values are being collected. previous holds a token that is a
			// prefix of some key, so a key with a space such as "no cache" is rebuilt from the
			// tokens "no" and "cache".
			while (i < currentArgs.length)
			{
				String arg = currentArgs[i++];
				// Once the current field is complete, the token is treated as a new flag name
				// rather than as a value.
				if (field != null)
				{
					if (isFill(field, instance))
					{
						field = null;
					}
				}
				if (previous != null)
				{
					arg = previous + " " + arg;
					previous = null;
				}
				if (field == null)
				{
					field = fields.get(arg);
					if (field == null)
					{
						boolean exists = false;
						for (String key : fields.keySet())
						{
							if (key.startsWith(arg))
							{
								exists = true;
							}
						}
						if (exists)
						{
							previous = arg;
						}
						else
						{
							throw new CommandParserException(Messages.getString("CommandLineParser.0") + arg + Messages.getString("CommandLineParser.1")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					else
					{
						// Naming a non-empty List flag again appends a null marker. isFill then
						// reports it as incomplete, and addValue removes the marker before adding,
						// so the flag can repeat.
						if (field.getType() == List.class)
						{
							List l = (List) field.get(instance);
							if (l != null && !l.isEmpty())
							{
								l.add(null);
							}
						}
						// Boolean fields are switches: they take no value token, and giving one
						// twice throws.
						if (field.getType() == Boolean.class)
						{
							Object o = field.get(instance);

							if (o != null)
							{
								throw new CommandParserException(Messages.getString("CommandLineParser.2") + arg + Messages.getString("CommandLineParser.3")); //$NON-NLS-1$ //$NON-NLS-2$
							}
							field.set(instance, true);
							field = null;
						}
					}
				}
				else
				{
					addValue(instance, field, arg);
				}
			}
			// getDeclaredFields also covers non-public fields declared on the class itself, but
			// not inherited ones.
			for (Field f : targetClass.getDeclaredFields())
			{
				if (f.isSynthetic())
				{
					continue;
				}
				CommandParameter parameter = f.getAnnotation(CommandParameter.class);
				if (parameter != null && parameter.required() && !isFill(f, instance))
				{
					throw new CommandParserException(Messages.getString("CommandLineParser.4") + parameter.name() + Messages.getString("CommandLineParser.5")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return instance;
		}
		return null;
	}

	/**
	 * Help is keyed by startWith, so a second registration with the same startWith replaces its
	 * help entry.
	 */
	public void register(CommandLine commandLine, Class commandClass)
	{
		commandsMap.put(commandLine, commandClass);
		String name = commandLine.startWith();
		Help currentHelp = new Help();
		currentHelp.description = commandLine.description();
		currentHelp.commandeName = commandLine.startWith();
		currentHelp.usage = commandLine.usage();
		helps.put(name, currentHelp);
	}

	Map<String, Help>	helps	= new HashMap<String, Help>();

	public static class Help
	{
		String	commandeName;
		String	usage;
		String	description;
		boolean	deprecated	= false;
		private String seeCommand;

		public String getCommandeName()
		{
			return commandeName;
		}

		public String getDescription()
		{
			return description;
		}

		public String getUsage()
		{
			return usage;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}

		public void setUsage(String usage)
		{
			this.usage = usage;
		}

		public void setCommandName(String commandName)
		{
			this.commandeName = commandName;
		}

		public void setDeprecated(boolean deprecated)
		{
			this.deprecated = deprecated;
		}

		public boolean isDeprecated()
		{
			return this.deprecated;
		}

		public void setSeeCommand(String seeCommand)
		{
			this.seeCommand = seeCommand;
		}

		public String getSeeCommand()
		{
			return this.seeCommand;
		}
	}

	public Collection<CommandLine> getCommands()
	{
		return commandsMap.keySet();
	}

	/**
	 * A null name returns every entry; otherwise only an exact key match is returned, or an empty
	 * map when none matches.
	 */
	public Map<String, Help> getHelp(String name)
	{
		Map<String, Help> list = new HashMap<String, Help>();

		for (Map.Entry<String, Help> entry : helps.entrySet())
		{
			if (name != null)
			{
				if (entry.getKey().equals(name))
				{
					list.put(entry.getKey(), entry.getValue());
					break;
				}
			}
			else
			{
				list.put(entry.getKey(), entry.getValue());
			}
		}
		return list;
	}

	/**
	 * Stores one value token according to the field type; for maps and mapped lists, parameters
	 * supplies the keys, filled in order.
	 */
	private void addValue(Object instance, Field field, String arg)
			throws
			Exception
	{
		CommandParameter current = field.getAnnotation(CommandParameter.class);
		Map map = null;
		List list = null;
		if (field.getType() == Map.class)
		{
			if (current.parameters().length == 0)
			{
				throw new Exception("Error");
			}
			else
			{
				map = (Map) field.get(instance);
				if (map == null)
				{
					map = new HashMap();
					field.set(instance, map);
				}
			}
		}
		else if (field.getType() == String.class)
		{
			String s = (String) field.get(instance);
			if (s != null)
			{
				throw new CommandParserException("Parameter \"" + arg + "\" is already setted"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			field.set(instance, arg);
		}
		else if (field.getType() == Integer.class)
		{
			Integer i = (Integer) field.get(instance);
			if (i != null)
			{
				throw new CommandParserException("Parameter \"" + arg + "\" is already setted"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			field.set(instance, Integer.parseInt(arg));
		}
		else if (field.getType() == List.class)
		{
			list = (List) field.get(instance);
			if (list == null)
			{
				list = new ArrayList();
				field.set(instance, list);
			}
			else
			{
				if ((!list.isEmpty()) && (list.get(list.size() - 1) == null))
				{
					list.remove(list.size() - 1);
				}
			}
			// Worked example: with parameters {"host","port"}, the input "-s a 1 -s b 2" gives the
			// maps {host=a,port=1} and {host=b,port=2}. A new map starts only when isFill finds
			// the previous one complete.
			if (current.parameters().length > 0)
			{
				if (list.isEmpty())
				{
					map = new HashMap();
					list.add(map);
				}
				else
				{
					if (isFill(field, instance))
					{
						map = new HashMap();
						list.add(map);
					}
					else
					{
						map = (Map) list.get(list.size() - 1);
					}
				}
			}
			else
			{
				list.add(arg);
			}
		}
		else if (field.getType().asSubclass(Enum.class) != null)
		{
			Object value = Enum.valueOf((Class) field.getType(), arg);
			field.set(instance, value);
		}
		// The next key is parameters[map.size()]; a value arriving after every key is set raises
		// an exception.
		if (map != null)
		{
			if (map.size() < current.parameters().length)
			{
				map.put(current.parameters()[map.size()], arg);
			}
			else
			{
				throw new CommandParserException("Parameter \"" + arg + "\" is already setted"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * null counts as incomplete, a Map is complete at one entry per key, and a List is incomplete
	 * when empty, when it ends with the null marker, or when any map in it is short. Any other
	 * value counts as complete, so a List of plain strings takes one value per flag occurrence.
	 */
	@SuppressWarnings("rawtypes")
	private boolean isFill(Field field, Object instance)
			throws
			IllegalArgumentException,
			IllegalAccessException
	{
		CommandParameter cp = field.getAnnotation(CommandParameter.class);
		Object o = field.get(instance);
		if (o == null)
		{
			return false;
		}
		else if (o instanceof Map)
		{
			if (((Map) o).size() == cp.parameters().length)
			{
				return true;
			}
			return false;
		}
		else if (o instanceof String)
		{
			return true;
		}
		else if (o instanceof Integer)
		{
			return true;
		}
		else if (o instanceof List)
		{
			List list = (List) o;
			if (!list.isEmpty())
			{
				if (list.get(list.size() - 1) == null)
				{
					return false; // Last is added
				}
			}
			if (list.isEmpty())
			{
				return false;
			}
			else
			{
				for (Object current : list)
				{
					if (current instanceof Map)
					{
						if (((Map) current).size() == cp.parameters().length)
						{
							// Continue
						}
						else
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Splits on spaces outside double quotes and drops the quotes; tabs do not split, and empty
	 * tokens from repeated spaces are skipped.
	 */
	private String[] cutCommands(String line)
	{
		boolean openChar = false;
		// A doubled quote is hidden behind a marker and restored as one literal quote, so "d""e"
		// yields d"e.
		line = line.replace("\"\"", "¤¨^");
		String current = "";
		List<String> list = new ArrayList<String>();
		for (char c : line.toCharArray())
		{
			if (c == '"')
			{
				if (openChar)
				{
					openChar = false;
				}
				else
				{
					openChar = true;
				}
			}
			if (c == ' ')
			{
				if (openChar)
				{
					current += c;
				}
				else
				{
					if (!current.isEmpty())
					{
						list.add(current.replace("¤¨^", "\""));
					}
					current = "";
				}
			}
			else if (c == '"')
			{}
			else
			{
				current += c;
			}
		}
		if (!current.isEmpty())
		{
			list.add(current.replace("¤¨^", "\""));
		}
		String[] ret = new String[list.size()];
		return list.toArray(ret);
	}

}
