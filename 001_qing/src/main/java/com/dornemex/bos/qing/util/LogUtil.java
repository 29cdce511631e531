/*
 * Sends the program's messages to the java.util.logging logger named "qing", at SEVERE for error,
 * WARNING for warn and INFO for info; the error overload taking a Throwable also records its stack
 * trace.
 */
package com.dornemex.bos.qing.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's log, over java.util.logging.
 */
public class LogUtil {

    /**
     * One logger shared by every call, so its level and handlers govern all these methods.
     */
    private static final Logger LOGGER = Logger.getLogger("qing");

    public static void error(String message, Throwable e) {
        LOGGER.log(Level.SEVERE, message, e);
    }

    public static void error(String message) {
        LOGGER.log(Level.SEVERE, message);
    }

    public static void warn(String message) {
        LOGGER.log(Level.WARNING, message);
    }

    public static void info(String message) {
        LOGGER.log(Level.INFO, message);
    }
}
