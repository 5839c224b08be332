/*
 * Orders log files newest first by last-modified time, using Long.compare so that large gaps
 * cannot overflow; both arguments must be File objects.
 */
package com.pelrofen.camcard;

import java.io.File;
import java.util.Comparator;

class LogFileTimeComparator implements Comparator {
    LogFileTimeComparator(ReportLogActivity.LogCallback logCallback) {
    }

    public int compare(Object obj, Object other) {
        File file = (File) obj;
        // newest first
        return Long.compare(((File) other).lastModified(), file.lastModified());
    }
}
