/*
 * Hands out ILogger instances backed by SLF4J. It keeps one wrapper per logger name in a static
 * synchronized map, shared by every instance of the service. Lookups by class go through the name
 * lookup using the class's fully qualified name. A separate console implementation prints
 * timestamped lines to the standard streams and needs no SLF4J backend.
 */
package com.zenriza.engine.common.logger;

import com.zenriza.engine.core.ILogger;
import com.zenriza.engine.core.ILoggerService;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory et Implémentation en SLF4J de l'API ILogger
 * Implémentation en SysOut de l'API ILogger
 *
 */
public class LoggerServiceImpl implements ILoggerService {

    /**
     * Keyed by Class.getName(), so a nested class uses its binary name, for example Outer$Inner.
     */
    public ILogger getLogger(Class clazz) {
        return getLogger(clazz.getName());
    }
    
    @Override
    public ILogger getLogger(String name) {
        // The wrapper is created on the first request for a name and reused by later requests.
        ILogger logger = loggers.get(name);
        if (logger == null) {
            logger = new Slf4JLogger(LoggerFactory.getLogger(name));
            loggers.put(name, logger);
        }
        return logger;
    }
    /**
     * Static, so all service instances share the cache. synchronizedMap makes each individual get
     * and put thread-safe.
     */
    static Map<String, ILogger> loggers = Collections.synchronizedMap(new HashMap<>());

    // Implémentation SLF4J de ILogger
    static class Slf4JLogger implements ILogger {

        /**
         * SLF4J logger for this name; every level method forwards to it unchanged.
         */
        Logger logger;

        public Slf4JLogger(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void error(String message, Throwable t) {
            logger.error(message, t);
        }

        @Override
        public void info(String message) {
            logger.info(message);
        }

        @Override
        public void debug(String message) {
            logger.debug(message);
        }

        public void warn(String message, Throwable t) {
            logger.warn(message, t);
        }

        @Override
        public void debug(String message, Throwable t) {
            logger.debug(message, t);
        }

        @Override
        public void warn(String message) {
            logger.warn(message);
        }

        public void error(String message) {
            logger.error(message);
        }

        public void info(String message, Throwable t) {
            logger.info(message, t);
        }

        public void trace(String message) {
            logger.trace(message);
        }

        /**
         * SLF4J's MDC is per thread and not per logger, so the key applies to all logging on the
         * calling thread.
         */
        public void putMDC(String key, String value) {
            org.slf4j.MDC.put(key, value);
        }

        /**
         * Returns false only when all five levels are disabled; any enabled level makes it true.
         */
        public boolean isEnabled() {
            if (logger.isDebugEnabled() || logger.isErrorEnabled() || logger.isInfoEnabled() || logger.isTraceEnabled() || logger.isWarnEnabled()) {
                return true;
            }
            return false;
        }

        /**
         * Removes every MDC key on the calling thread, including keys put through other loggers.
         */
        public void clearMDC() {
            org.slf4j.MDC.clear();
        }
    }

    /**
     * Implémentation de ILogger en SysOut
     */
    public static final class SysOutLogger implements ILogger {

        /**
         * Produces lines such as the Date.toString() text, then " - WARN - ", then the message.
         */
        private void print(PrintStream printStream, String level, String message) {
            // print date with time
            Date date = new Date();
            printStream.println(date + " - " + level.toUpperCase() + " - " + message);
        }

        @Override
        public void error(String message, Throwable t) {
            // The overloads that take a Throwable print the message line and then call
            // printStackTrace, which writes to System.err. For info, warn and debug, the message
            // and its trace therefore land on different streams. t must be non-null.
            error(message);
            t.printStackTrace();
        }

        @Override
        public void debug(String message) {
            print(System.out, "debug", message);
        }

        public void warn(String message, Throwable t) {
            warn(message);
            t.printStackTrace();
        }

        @Override
        public void debug(String message, Throwable t) {
            debug(message);
            t.printStackTrace();
        }

        @Override
        public void warn(String message) {
            print(System.out, "warn", message);
        }

        public void error(String message) {
            // Only the error level prints to System.err; every other level prints to System.out.
            print(System.err, "error", message);
        }

        public void trace(String message) {
            print(System.out, "trace", message);
        }

        @Override
        public void info(String message) {
            print(System.out, "info", message);
        }

        public void info(String message, Throwable t) {
            info(message);
            t.printStackTrace();
        }

        /**
         * Console output has no context, so MDC keys are discarded.
         */
        public void putMDC(String key, String value) {
            // not implemented
        }

        public void clearMDC() {
            // not implemented
        }

        /**
         * Always true, since every level prints unconditionally.
         */
        public boolean isEnabled() {
            return true;
        }
    }
}
