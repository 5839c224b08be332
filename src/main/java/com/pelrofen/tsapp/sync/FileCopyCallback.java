/*
 * Mirrors per-file sync actions into the local image directory. Types 1 and 3 copy a file from the
 * source folder when the target is missing, type 2 deletes the local copy, and any other type is
 * ignored.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;

import java.io.File;

class FileCopyCallback implements ContactSyncUtil.FileSyncFolder.FileSyncListener {
    final String sourceDir;

    FileCopyCallback(SyncManager manager, String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public void onAction(String fileName, int type) {
        if ((type == 1 || type == 3)) {
            File file = new File(PathConstants.imgsDir + fileName);
            // An existing image is never overwritten, so a same-named file keeps its current local
            // copy.
            if (!file.exists()) {
                // A failed copy is only logged. The callback continues.
                if (!Util.copyFile(new File(this.sourceDir + "/" + fileName), file)) {
                    Util.warn("FileCopyCallback", "copy failed: " + fileName);
                }
            }
        } else if (type == 2) {
            File toDelete = new File(PathConstants.imgsDir + fileName);
            if (toDelete.exists()) {
                toDelete.delete();
            }
        }
    }
}
