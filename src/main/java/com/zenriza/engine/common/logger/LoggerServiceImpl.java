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

    public ILogger getLogger(Class clazz) {
        return getLogger(clazz.getName());
    }
    
    @Override
    public ILogger getLogger(String clazz) {
        ILogger logger = loggers.get(clazz);
        if (logger == null) {
            logger = new Slf4JLogger(LoggerFactory.getLogger(clazz));
            loggers.put(clazz, logger);
        }
        return logger;
    }
    static Map<String, ILogger> loggers = Collections.synchronizedMap(new HashMap<>());

    // Implémentation SLF4J de ILogger
    static class Slf4JLogger implements ILogger {

        Logger logger;

        public Slf4JLogger(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void error(String message, Throwable t) {
            logger.error(message, t);
        }

        @Override
        public void info(String string) {
            logger.info(string);
        }

        @Override
        public void debug(String string) {
            logger.debug(string);
        }

        public void warn(String string, Throwable t1) {
            logger.warn(string, t1);
        }

        @Override
        public void debug(String string, Throwable thrwbl) {
            logger.debug(string, thrwbl);
        }

        @Override
        public void warn(String string) {
            logger.warn(string);
        }

        public void error(String string) {
            logger.error(string);
        }

        public void info(String string, Throwable thrwbl) {
            logger.info(string, thrwbl);
        }

        public void trace(String string) {
            logger.trace(string);
        }

        public void putMDC(String key, String value) {
            org.slf4j.MDC.put(key, value);
        }

        public boolean isEnabled() {
            if (logger.isDebugEnabled() || logger.isErrorEnabled() || logger.isInfoEnabled() || logger.isTraceEnabled() || logger.isWarnEnabled()) {
                return true;
            }
            return false;
        }

        public void clearMDC() {
            org.slf4j.MDC.clear();
        }
    }

    /**
     * Implémentation de ILogger en SysOut
     */
    public static final class SysOutLogger implements ILogger {

        private void print(PrintStream printStream, String level, String message) {
            // print date with time
            Date date = new Date();
            printStream.println(date + " - " + level.toUpperCase() + " - " + message);
        }

        @Override
        public void error(String string, Throwable t1) {
            error(string);
            t1.printStackTrace();
        }

        @Override
        public void debug(String string) {
            print(System.out, "debug", string);
        }

        public void warn(String string, Throwable t1) {
            warn(string);
            t1.printStackTrace();
        }

        @Override
        public void debug(String string, Throwable thrwbl) {
            debug(string);
            thrwbl.printStackTrace();
        }

        @Override
        public void warn(String string) {
            print(System.out, "warn", string);
        }

        public void error(String string) {
            print(System.err, "error", string);
        }

        public void trace(String string) {
            print(System.out, "trace", string);
        }

        @Override
        public void info(String string) {
            print(System.out, "info", string);
        }

        public void info(String string, Throwable thrwbl) {
            info(string);
            thrwbl.printStackTrace();
        }

        public void putMDC(String key, String value) {
            // not implemented
        }

        public void clearMDC() {
            // not implemented
        }

        public boolean isEnabled() {
            return true;
        }
    }
}
