package com.obrazo.reception.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's logger: a thin wrapper over an slf4j logger, so every trace goes to the logback file
 * appender that ObrazoReceptionApplication sets up (root level TRACE).
 */
public class ObrazoLogger {

    private final Logger logger;

    private ObrazoLogger(Logger logger) {
        this.logger = logger;
    }

    public static ObrazoLogger getLogger(String name) {
        return new ObrazoLogger(LoggerFactory.getLogger(name));
    }

    public static ObrazoLogger getLogger(Class<?> clazz) {
        return new ObrazoLogger(LoggerFactory.getLogger(clazz));
    }

    public void trace(String message) {
        logger.trace(message);
    }

    public void trace(String message, Throwable throwable) {
        logger.trace(message, throwable);
    }
}
