/*
 * Static logging facade that forwards each message to a Log2 logger named "LOG" and, when set, to
 * a second logger. info sends at the underlying logger's debug level and debug at its error level,
 * each gated by its own flag; error and warn are not gated by any flag.
 */
package com.pelrofen.log;

import log.Log2;

public class Logger {

    private static log.Logger logger = Log2.getLogger("LOG");
    /**
     * Stays null unless assigned; every method checks it before forwarding.
     */
    private static log.Logger externalLogger = null;

    public static void info(String tag, String formatter) {
        if (infoEnabled) {
            // An info message reaches the underlying logger at debug level, with no throwable
            // attached.
            logger.debug(tag, formatter, null);
            if (externalLogger != null)
                externalLogger.debug(tag, formatter, null);
        }
    }

    public static void debug(String tag, String formatter) {
        if (debugEnabled) {
            logger.error(tag, formatter, null);
            if (externalLogger != null)
                externalLogger.error(tag, formatter, null);
        }
    }

    /**
     * Same as info(tag, formatter), so it logs only while infoEnabled is true.
     */
    public static void log(String tag, String formatter) {
        info(tag, formatter);
    }

    /**
     * Both flags start true; error and warn ignore them.
     */
    private static boolean infoEnabled = true, debugEnabled = true;

    public static void info(String tag, Throwable e) {
        if (infoEnabled) {
            logger.debug(tag, e);
            if (externalLogger != null)
                externalLogger.debug(tag, e);
        }
    }

    public static void debug(String tag, Throwable e) {
        if (debugEnabled) {
            logger.error(tag, e);
            if (externalLogger != null)
                externalLogger.error(tag, e);
        }
    }

    public static void info(String tag, String formatter, Throwable e) {
        if (infoEnabled) {
            logger.debug(tag, formatter, e);
            if (externalLogger != null)
                externalLogger.debug(tag, formatter, e);
        }
    }

    public static void debug(String tag, String formatter, Throwable e) {
        if (debugEnabled) {
            logger.error(tag, formatter, e);
            if (externalLogger != null)
                externalLogger.error(tag, formatter, e);
        }
    }

    public static void error(String tag, String formatter) {
        error(tag, formatter, null);
    }

    public static void error(String tag, Throwable e) {
        // e must be non-null, because its toString becomes the message text.
        error(tag, e.toString(), e);
    }

    public static void error(String tag, String formatter, Throwable e) {
        logger.error(tag, formatter, e);
        if (externalLogger != null)
            externalLogger.error(tag, formatter, e);
    }

    public static void warn(String tag, String formatter) {
        logger.warn(tag, formatter, null);
        if (externalLogger != null)
            externalLogger.warn(tag, formatter, null);
    }

}
