/*
 * Orders File objects by lastModified, newest first, because rhs is compared against lhs; the
 * constructor argument is ignored.
 */
package com.pelrofen.camcard.settings.preference;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator implements Comparator {
    FileTimeComparator(RestoreDialogPreference restoreDialogPreference) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return Long.compare(((File) rhs).lastModified(), ((File) lhs).lastModified());
    }
}
