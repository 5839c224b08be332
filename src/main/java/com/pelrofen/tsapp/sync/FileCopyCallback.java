package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;

import java.io.File;
import java.io.IOException;

class FileCopyCallback implements ContactSyncUtil.FileSyncFolder.FileSyncListener {
    final String sourceDir;

    FileCopyCallback(SyncManager manager, String sourceDir) {
        this.sourceDir = sourceDir;
    }

    /**
     * Types 1 and 3 copy the file from sourceDir into imgsDir unless it is already there. Type 2
     * deletes it, and any other type is ignored.
     */
    public void onAction(String fileName, int type) {
        if ((type == 1 || type == 3)) {
            File file = new File(PathConstants.imgsDir + fileName);
            if (!file.exists()) {
                try {
                    Util.copyFile(new File(this.sourceDir + "/" + fileName), file);
                } catch (IOException e) {
                    // A failed copy is only printed. The callback continues.
                    e.printStackTrace();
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
