/*
 * Static entry point that builds a Config, takes its appender and hands out Logger instances bound
 * to that appender. initFromPath runs only once until shutdown clears initialized. reload restarts
 * the existing appender, or loads from the default properties path if there is no config yet.
 * shutdown closes the tracked loggers and stops the appender.
 */
package log;

import java.util.ArrayList;
import java.util.Properties;

public class Log2 {

    static Config config;
    static ArrayList<Logger> loggers = new ArrayList<Logger>();

    static BaseAppender appender;
    static boolean initialized = false;

    public static void init(Properties props) {

        // Built from the given properties together with the same path that reload falls back to;
        // unlike initFromPath, this does not set initialized.
        config = new Config(props, "/sdcard/log4a.properties");

        appender = config.getAppender();
        
        
        config.getLogDir();

    }

    public static void initFromPath(String file) {
        if (initialized) {
            return;
        }
        config = new Config(file);
        appender = config.getAppender();
        config.getLogDir();
        initialized = true;
    }

    public static void reload() {
        if (config != null) {
            appender.start(config);
            config.getLogDir();
            initialized = true;
            return;
        }
        initFromPath("/sdcard/log4a.properties");
        
    }

    public static void shutdown() {

        for (Logger l : loggers) {
            l.close();
        }
        loggers.clear();
        
        appender.stop();
        initialized = false;
    }

    public static String getFilePath() {
        if (appender instanceof FileAppender) {
            return ((FileAppender) appender).getFilePath();
        } else {
            return null;
        }
    }

    /**
     * Each call returns a new Logger holding the current appender. A logger obtained before any
     * init holds null and drops every event.
     */
    public static Logger getLogger(String name) {

        Logger l = new Logger(appender, name);
        
        return l;
    }

}
