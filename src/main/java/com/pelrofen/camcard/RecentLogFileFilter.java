/*
 * Accepts log-*.zip and log-*.gz archives other than the named file, if they were modified within
 * 10 minutes (600,000 ms) of the filter's creation.
 */
package com.pelrofen.camcard;

import java.io.File;
import java.io.FilenameFilter;

class RecentLogFileFilter implements FilenameFilter {
    final String fileName;
    long startTime;

    RecentLogFileFilter(ReportLogActivity.LogCallback logCallback, String str) {
        fileName = str;
        startTime = System.currentTimeMillis();
    }

    public boolean accept(File file, String str) {
        boolean startsWith = str.startsWith("log-") && ((str.endsWith(".zip") || str.endsWith(".gz")));
        if (!startsWith) {
            return false;
        }
        if (fileName.equals(str)) {
            return false;
        }
        // A file stamped later than startTime gives a negative gap and is accepted too.
        return startTime - new File(file, str).lastModified() <= 10 * 60 * 1000;
    }
}
