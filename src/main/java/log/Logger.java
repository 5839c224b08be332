/*
 * Front end for application code. Every overload funnels into log with a level, a tag (the
 * logger's name when none is given) and an optional throwable. log drops the event when there is
 * no appender or when the appender's configured level does not admit it; otherwise it builds a
 * LogEvent and appends it.
 */
package log;

public class Logger {

    String name;
    BaseAppender appender;

    public Logger(BaseAppender appender, String name) {

        this.name = name;
        this.appender = appender;
    }

    public void debug(String message) {
        debug(name, message, null);
    }

    public void error(String message) {

        error(name, message, null);
    }

    public void info(String message) {
        info(name, message, null);
    }

    public void debug(String message, Throwable throwable) {
        debug(name, message, throwable);
    }

    public void error(String message, Throwable throwable) {
        error(name, message, throwable);
    }

    public void warn(String message) {
        warn(name, message, null);
    }

    public void warn(String tag, String message, Throwable throwable) {
        log(Level.WARN, tag, message, throwable);
    }

    public void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public void error(String tag, String message) {
        error(tag, message, null);
    }

    public void info(String tag, String message) {
        info(tag, message, null);
    }

    public void info(String tag, String message, Throwable throwable) {
        log(Level.INFO, tag, message, throwable);
    }

    public void debug(String tag, String message, Throwable throwable) {
        log(Level.DEBUG, tag, message, throwable);
    }

    public void error(String tag, String message, Throwable throwable) {
        log(Level.ERROR, tag, message, throwable);
    }

    /**
     * The level check comes before LogEvent is built, so filtered calls allocate nothing. Example:
     * with WARN configured, info checks 3000 >= 4000, gets false and is dropped.
     */
    protected void log(Level level, String tag, String message, Throwable throwable) {

        if (appender != null) {

            if (appender.isLoggable(level)) {

                LogEvent event = new LogEvent(tag, level, message, throwable);
                appender.append(event);
            }
        }
    }

    /**
     * Does nothing; Log2.shutdown calls it on each tracked logger.
     */
    public void close() {
    }

}
