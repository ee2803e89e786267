/*
 * Covers the annotation-driven CommandLineParser. Classes marked @CommandLine, with fields marked
 * @CommandParameter, are registered. parse picks the class whose startWith matches the line,
 * creates an instance and fills its fields according to each field's type. The checks cover a
 * string, an integer, a boolean flag, a repeated list, a map of named parameters, a list of such
 * maps, an enum and a two-word parameter name. They also cover the errors for a missing, unknown
 * or repeated parameter, and help lookup by command.
 */
package com.zenriza.engine.common.command.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommandLineParserTest {

	public enum Mode { FAST, SLOW }

	@CommandLine(startWith = "copy files", removeString = "copy files", usage = "copy files -from <path>", description = "Copies files")
	public static class Copy {
		/**
		 * Required, with -f accepted in place of -from.
		 */
		@CommandParameter(name = "-from", aliases = { "-f" }, required = true)
		public String from;
		@CommandParameter(name = "-count")
		public Integer count;
		@CommandParameter(name = "-force")
		public Boolean force;
		@CommandParameter(name = "-tag")
		public List<String> tags;
		/**
		 * The parameters names become map keys, so "-set k v" gives key=k and value=v.
		 */
		@CommandParameter(name = "-set", parameters = { "key", "value" })
		public Map<String, String> set;
		/**
		 * Each occurrence of -pair adds one map to the list.
		 */
		@CommandParameter(name = "-pair", parameters = { "left", "right" })
		public List<Map<String, String>> pairs;
		@CommandParameter(name = "-mode")
		public Mode mode;
		/**
		 * A parameter name containing a space is matched as two words on the line.
		 */
		@CommandParameter(name = "--to folder")
		public String to;
	}

	@CommandLine(startWith = "ls", removeString = "ls", usage = "ls -all", description = "Lists")
	public static class Ls {
		@CommandParameter(name = "-all")
		public Boolean all;
	}

	private final CommandLineParser parser = new CommandLineParser();

	CommandLineParserTest() {
		// register takes the annotation read from the class together with the class it
		// instantiates.
		parser.register(Copy.class.getAnnotation(CommandLine.class), Copy.class);
		parser.register(Ls.class.getAnnotation(CommandLine.class), Ls.class);
	}

	@Test
	void parsesEveryKindOfParameter() throws Exception {
		// A flag with no value gives true. A repeated -tag collects into the list. Inside a quoted
		// value, a doubled quote stands for one quote, so "say ""hi""" becomes say "hi".
		Copy copy = (Copy) parser.parse("copy files -f \"a b\" -count 3 -force -tag x -tag y -set k v"
				+ " -pair 1 2 -pair 3 4 -mode SLOW --to folder \"say \"\"hi\"\"\"");
		assertEquals("a b", copy.from);
		assertEquals(3, copy.count);
		assertEquals(true, copy.force);
		assertEquals(Arrays.asList("x", "y"), copy.tags);
		assertEquals(Map.of("key", "k", "value", "v"), copy.set);
		assertEquals(Arrays.asList(Map.of("left", "1", "right", "2"), Map.of("left", "3", "right", "4")), copy.pairs);
		assertEquals(Mode.SLOW, copy.mode);
		assertEquals("say \"hi\"", copy.to);
		assertEquals(true, ((Ls) parser.parse("ls -all")).all);
	}

	@Test
	void refusesMissingUnknownAndRepeatedParameters() {
		assertEquals(Messages.getString("CommandLineParser.4") + "-from" + Messages.getString("CommandLineParser.5"),
				assertThrows(CommandParserException.class, () -> parser.parse("copy files -count 1")).getMessage());
		assertEquals(Messages.getString("CommandLineParser.0") + "-zzz" + Messages.getString("CommandLineParser.1"),
				assertThrows(CommandParserException.class, () -> parser.parse("copy files -zzz")).getMessage());
		assertEquals(Messages.getString("CommandLineParser.2") + "-force" + Messages.getString("CommandLineParser.3"),
				assertThrows(CommandParserException.class, () -> parser.parse("copy files -f a -force -force")).getMessage());
	}

	@Test
	void unknownLineAfterAMatchedOneIsNotParsed() throws Exception {
		parser.parse("ls -all");
		// A line that matches no registered command returns null rather than throwing, even after
		// an earlier line matched.
		assertNull(parser.parse("restart engine"));
	}

	@Test
	void givesHelp() {
		// A null prefix returns help for both commands, keyed by their startWith text, and an
		// unknown prefix returns an empty map.
		assertEquals(2, parser.getHelp(null).size());
		Map<String, CommandLineParser.Help> help = parser.getHelp("copy files");
		assertEquals(1, help.size());
		assertEquals("copy files -from <path>", help.get("copy files").getUsage());
		assertEquals("Copies files", help.get("copy files").getDescription());
		assertTrue(parser.getHelp("nothing").isEmpty());
	}
}
