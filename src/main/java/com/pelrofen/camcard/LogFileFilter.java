/*
 * Narrows a directory listing to files that exist and are non-empty; the constructor ignores its
 * callback.
 */
package com.pelrofen.camcard;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilter implements FilenameFilter {
    LogFileFilter(ReportLogActivity.Callback callback) {
    }

    @Override
    public boolean accept(File dir, String filename) {
        File logFile = new File(dir + "/" + filename);
        return logFile.exists() && logFile.length() > 0;
    }
}
