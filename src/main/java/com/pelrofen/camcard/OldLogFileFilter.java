/*
 * Accepts log-*.zip and log-*.gz files last modified at least 10 hours (36,000,000 ms) before the
 * filter was created; the constructor argument is not kept.
 */
package com.pelrofen.camcard;

import java.io.File;
import java.io.FilenameFilter;

class OldLogFileFilter implements FilenameFilter {
    long startTime = System.currentTimeMillis();

    OldLogFileFilter(ReportLogActivity.LogCallback logCallback) {
    }

    public boolean accept(File file, String str) {
        boolean startsWith = str.startsWith("log-") && ((str.endsWith(".zip") || str.endsWith(".gz")));
        if (!startsWith) {
            return false;
        }
        return startTime - new File(file, str).lastModified() >= 30000 * 1200;
    }
}
