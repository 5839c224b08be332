package com.pelrofen.log;

import log.Log2;
import log.Logger;

/**
 * Hands out the named loggers of the app's log (log4a settings, see log.Config).
 */
public class LoggerFactory {

    public static Logger getLogger(String name) {
        return Log2.getLogger(name);
    }
}
