/*
 * Carries one log call's tag, level, message and throwable from Logger to an appender; format
 * hands the rendering to the Config's layout.
 */
package log;

public class LogEvent {

    String tag;
    String message;
    Throwable throwable;
    Level level;

    public LogEvent(String tag, Level level, String message, Throwable throwable) {
        super();
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
        this.level = level;
    }

    public String format(Config config) {

        return config.layout.format(this);
    }
}
