/*
 * Stand-in for the access-management server's debug log. Minimal version for the usage-reporting
 * part; it writes to the SLF4J logger of the same name.
 */
package com.sun.identity.shared.debug;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named debug log.
 */
public final class Debug {

    private final Logger logger;

    private Debug(String name) {
        this.logger = LoggerFactory.getLogger(name);
    }

    public static Debug getInstance(String name) {
        return new Debug(name);
    }

    public void message(String message, Throwable throwable) {
        logger.debug(message, throwable);
    }

    public void message(String message) {
        logger.debug(message);
    }

    public void warning(String message, Throwable throwable) {
        logger.warn(message, throwable);
    }

    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    public void warning(String message) {
        logger.warn(message);
    }
}
