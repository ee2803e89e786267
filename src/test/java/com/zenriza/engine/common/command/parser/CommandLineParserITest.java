/*
 * Registers two CommandI models with CommandLineParserI and runs text lines through
 * executeCommandLine. A shared recorder executor appends each call's parameter values to calls, so
 * the test can compare them per call. It then checks that an unmatched line is rejected and checks
 * command lookup.
 */
package com.zenriza.engine.common.command.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandLineParserITest {

	private final List<List<String>> calls = new ArrayList<>();

	/**
	 * Reads indices -1 through the metadata size inclusive, one step past each end, so
	 * out-of-range reads appear as null entries. Example: "show" has three metadata entries,
	 * giving five values for indices -1 to 3, and "list" has none, giving two nulls.
	 */
	private final ICommandExecutorI recorder = instance -> {
		List<String> values = new ArrayList<>();
		for (int i = -1; i <= instance.getFatherCommand().getMetadataList().size(); i++) {
			values.add(instance.getParameterValue(i));
		}
		calls.add(values);
	};

	@Test
	void runsTheExecutorOfTheMatchingModel() throws Exception {
		CommandLineParserI parser = new CommandLineParserI();
		parser.AddCommand(new CommandI("show", "show session <name> [<iter>] [verbose]", "Shows a session", recorder));
		parser.AddCommand(new CommandI("list", "list", "Lists", recorder));

		// Double quotes keep "my session" as one value. The literal word "session" is not a
		// parameter.
		parser.executeCommandLine("show session \"my session\" 3 verbose");
		// The doubled space is accepted, single quotes also group, and the absent optional
		// parameters read as null.
		parser.executeCommandLine("show  session 'x'");
		parser.executeCommandLine("list");
		assertEquals(Arrays.asList(null, "my session", "3", "verbose", null), calls.get(0));
		assertEquals(Arrays.asList(null, "x", null, null, null), calls.get(1));
		assertEquals(Arrays.asList(null, null), calls.get(2));

		assertEquals(Messages.getString("CommandLineParserI.0"),
				assertThrows(CommandParserExceptionI.class, () -> parser.executeCommandLine("drop all")).getMessage());
		// "list" is first even though it was added second.
		assertEquals("list", parser.getLstCommands().get(0).getCommandName());
		assertNull(parser.getCommandNamed("drop"));
	}
}
