package log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * The log4a settings: level, appender, log folder, file size and count, flushing and the layout.
 * Keys: log4a.level (off, error, warn, debug, info), log4a.appender (file, rolling, android,
 * console), log4a.appender.file.dir, log4a.appender.file.maxsize (bytes, or with K or M),
 * log4a.appender.file.maxcount, log4a.appender.file.immediateflush, log4a.appender.file.zip.
 */
public class Config {

    Properties properties;
    Layout layout = new Layout();
    private BaseAppender appender;

    /**
     * The properties file at path is read first, when it exists; props win over it.
     */
    public Config(Properties props, String path) {
        properties = new Properties();
        load(path);
        if (props != null) {
            properties.putAll(props);
        }
    }

    public Config(String path) {
        this(null, path);
    }

    private void load(String path) {
        if (path == null) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            properties.load(in);
        } catch (IOException e) {
            // no file: the defaults and the given properties apply
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public Level getLevel() {
        String s = properties.getProperty("log4a.level", "debug").trim().toLowerCase(Locale.US);
        if (s.equals("off")) {
            return Level.OFF;
        } else if (s.equals("error")) {
            return Level.ERROR;
        } else if (s.equals("warn")) {
            return Level.WARN;
        } else if (s.equals("info")) {
            return Level.INFO;
        }
        return Level.DEBUG;
    }

    /**
     * One appender a config, made on the first call.
     */
    public synchronized BaseAppender getAppender() {
        if (appender == null) {
            String s = properties.getProperty("log4a.appender", "android").trim().toLowerCase(Locale.US);
            boolean buffered = Boolean.parseBoolean(properties.getProperty("log4a.appender.buffer", "true"));
            if (s.equals("file")) {
                appender = new FileAppender(this, buffered ? 1 : 0);
            } else if (s.equals("rolling") || s.equals("rollingfile")) {
                appender = new RollingFileAppender(this, buffered ? 1 : 0);
            } else if (s.equals("console")) {
                appender = new ConsoleAppender(this);
            } else {
                appender = new AndroidLogAppender(this);
            }
        }
        return appender;
    }

    public String getLogDir() {
        return properties.getProperty("log4a.appender.file.dir", "/sdcard/log4a");
    }

    public long getMaxFileSize() {
        String s = properties.getProperty("log4a.appender.file.maxsize", "1M").trim().toUpperCase(Locale.US);
        long unit = 1;
        if (s.endsWith("K")) {
            unit = 1024;
        } else if (s.endsWith("M")) {
            unit = 1024 * 1024;
        }
        if (unit > 1) {
            s = s.substring(0, s.length() - 1).trim();
        }
        try {
            return Long.parseLong(s) * unit;
        } catch (NumberFormatException e) {
            return 1024 * 1024;
        }
    }

    public int getMaxFileCount() {
        try {
            return Integer.parseInt(properties.getProperty("log4a.appender.file.maxcount", "5").trim());
        } catch (NumberFormatException e) {
            return 5;
        }
    }

    public boolean isImmediateFlush() {
        return Boolean.parseBoolean(properties.getProperty("log4a.appender.file.immediateflush", "true"));
    }

    /**
     * One line an event: time, level, tag, message and the stack trace when there is one.
     */
    static class Layout {

        public String format(LogEvent event) {
            StringBuilder sb = new StringBuilder();
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
            sb.append(' ').append(event.level.name).append(' ').append(event.tag).append(": ").append(event.message);
            if (event.throwable != null) {
                java.io.StringWriter sw = new java.io.StringWriter();
                event.throwable.printStackTrace(new java.io.PrintWriter(sw));
                sb.append("\r\n").append(sw);
            }
            return sb.toString();
        }
    }
}
