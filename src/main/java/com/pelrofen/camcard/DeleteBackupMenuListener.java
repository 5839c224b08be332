/*
 * Deletes a backup from its context menu: the long-pressed list position names a folder in
 * cardFileNames under PathConstants.BACKUP_DIR. The folder is removed recursively, and the backup
 * list dialog is closed and built anew.
 */
package com.pelrofen.camcard;

import android.view.MenuItem;
import android.widget.AdapterView;

import java.io.File;

/** Deletes the long-pressed backup folder and lists the backups again. */
final class DeleteBackupMenuListener implements MenuItem.OnMenuItemClickListener {
    private final BcrSettingActivity activity;

    DeleteBackupMenuListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        delete(new File(PathConstants.BACKUP_DIR, activity.cardFileNames[position]));
        // Resets the choice to the first entry, as the deleted index may no longer exist.
        activity.selectedFileIndex = 0;
        activity.fileListDialog.dismiss();
        BcrSettingActivity.showBackupListDialog(activity);
        return true;
    }

    /**
     * Depth first: File.delete fails on a non-empty folder, so the children go first; a plain file
     * has null listFiles.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
