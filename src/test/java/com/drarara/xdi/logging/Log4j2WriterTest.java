/*
 * Tests that Log4j2Writer turns each write into one INFO event of a logger; capture attaches a
 * writer appender to that logger to collect what is logged.
 */
package com.drarara.xdi.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.io.Writer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;

public class Log4j2WriterTest {

	/** Sends the events of the named Log4j2 logger, from INFO up, to the returned writer. */
	public static StringWriter capture(String name, String pattern) {
		StringWriter out = new StringWriter();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		Appender appender = WriterAppender.newBuilder().setName(name).setTarget(out)
				.setLayout(PatternLayout.newBuilder().withPattern(pattern).build()).build();
		// An appender that is not started drops its events, so it is started before being
		// attached.
		appender.start();
		context.getConfiguration().addLoggerAppender(context.getLogger(name), appender);
		// Without this level, INFO events could be filtered out by the inherited configuration.
		Configurator.setLevel(name, Level.INFO);
		return out;
	}

	@Test
	void logsTheWrittenRangeAtInfo() throws Exception {
		String name = getClass().getName();
		StringWriter out = capture(name, "%p %m|");

		try (Writer writer = new Log4j2Writer(name)) {
			// Offset 2 and length 11 pick "hello world" out of the padded array, so the padding
			// must not reach the log.
			writer.write("xxhello worldyy".toCharArray(), 2, 11);
			writer.write("end");
		}
		// Each write became its own event, as the | that ends the pattern shows.
		assertEquals("INFO hello world|INFO end|", out.toString());
	}
}
