// Stand-in for Google Analytics' logger (see GoogleAnalytics): how much the stand-in logs.
package com.google.android.gms.analytics;

public class Logger {
    public static final class LogLevel {
        public static final int VERBOSE = 0;
        public static final int WARNING = 2;
    }

    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
