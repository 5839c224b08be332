/*
 * Same test as LogFileFilter: passes names ending in case-sensitive .log only.
 */
package com.pelrofen.log;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilterAlt implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".log");
    }
}
