/*
 * Accepts only directory entries whose names end in ".log" (case-sensitive), so FileAppender sees
 * only its own log files.
 */
package log;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilter implements FilenameFilter {

    LogFileFilter(FileAppender fileAppender) {
    
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".log");
    }
}
