/*
 * Adapts a character Writer to a Log4j2 logger, so that each write call becomes one info-level log
 * event. Flush and close do nothing because no characters are buffered and no resource is held.
 */
package com.drarara.xdi.logging;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Log4j2Writer extends Writer {

	private final Logger logger;

	public Log4j2Writer(final String loggerName) {
		logger = LogManager.getLogger(loggerName);
	}

	@Override
	public void write(final char[] cbuf, final int off, final int len) throws IOException {
		if(logger.isInfoEnabled()) {
			// Only the range from off to off+len is copied, so writing 5 chars at offset 2 logs
			// cbuf[2..6] as one message.
			logger.info(new String(Arrays.copyOfRange(cbuf, off, off + len)));
		}
	}

	@Override
	public void flush() throws IOException {
		// Nothing to do
	}

	@Override
	public void close() throws IOException {
		// Nothing to do
	}

}
