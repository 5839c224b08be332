/*
 * Static helpers that pass a module tag and a message to one logger, obtained at class load, with
 * null as the third argument.
 */
package com.pelrofen.camera;

import log.Log2;
import log.Logger;

public class CameraLogger {

    static Logger logger = Log2.getLogger("LoggerUtil");

    public static void info(String moduel, String msg) {
        logger.debug(moduel, msg, null);
    }
    public static void debug(String moduel, String msg) {
        logger.info(moduel, msg, null);
    }
}
