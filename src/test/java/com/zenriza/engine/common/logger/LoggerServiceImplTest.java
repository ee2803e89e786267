/*
 * Checks that LoggerServiceImpl hands out one logger per name, whose output reaches a Log4j2
 * capture. It also checks that SysOutLogger writes info messages to System.out and error messages
 * to System.err.
 */
package com.zenriza.engine.common.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.logging.Log4j2WriterTest;
import com.zenriza.engine.core.ILogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class LoggerServiceImplTest {

	@Test
	void givesOneSlf4jLoggerPerNameThatLogs() {
		String name = getClass().getName();
		// With the pattern "%p %m%n", each line shows the level then the message. The debug call
		// below produces nothing in the captured output.
		StringWriter out = Log4j2WriterTest.capture(name, "%p %m%n");

		LoggerServiceImpl service = new LoggerServiceImpl();
		ILogger logger = service.getLogger(getClass());
		// Looking up by class and by that class's name returns the same instance.
		assertSame(logger, service.getLogger(name));
		assertNotSame(logger, service.getLogger("another.logger"));
		logger.warn("careful");
		logger.debug("not shown");
		assertEquals("WARN careful", out.toString().trim());
	}

	@Test
	void consoleLoggerPrintsItsLevel() {
		// The streams are restored in finally, so later tests print normally even if a logger call
		// throws.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(outBytes, true));
			System.setErr(new PrintStream(errBytes, true));
			ILogger logger = new LoggerServiceImpl.SysOutLogger();
			logger.info("started");
			logger.error("failed");
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Only the end of each line is checked, because text precedes " - INFO - ".
		assertTrue(outBytes.toString().trim().endsWith(" - INFO - started"), outBytes.toString());
		assertTrue(errBytes.toString().trim().endsWith(" - ERROR - failed"), errBytes.toString());
	}
}
