/*
 * Deletes one backup folder after the user confirms in the dialog opened by
 * RestoreFileLongClickListener. It then keeps the chooser's shared backupFolderNames list and its
 * selectedIndex in step. The folder path is the owner's base path joined with the name at
 * position, and the list entry is removed only after the deletion call runs.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util.AppUtils;
import com.pelrofen.camcard.Util;

import java.io.File;

class DeleteFileConfirmListener implements DialogInterface.OnClickListener {
    final AdapterView adapterView;
    final RestoreFileLongClickListener owner;
    final int position;

    DeleteFileConfirmListener(RestoreFileLongClickListener restoreFileLongClickListener, int position, AdapterView adapterView) {
        this.owner = restoreFileLongClickListener;
        this.position = position;
        this.adapterView = adapterView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The path is built before removal, because position indexes the list as it stood when the
        // long press happened.
        String filePath = owner.path + "/" + owner.preference.backupFolderNames.get(position);
        if (AppUtils.fileExists(filePath)) {
            Util.deletePath(filePath);
            RestoreDialogPreference.logger.debug("delete file");
            new File(owner.path);
            owner.preference.backupFolderNames.remove(position);
            if (owner.preference.backupFolderNames != null) {
                // The selection moves down when an item before it was removed, or when it now
                // points past the shortened list. For example, selection 2 with position 0 deleted
                // becomes 1, which still names the same folder.
                if (position < owner.preference.selectedIndex
                        || owner.preference.selectedIndex >= owner.preference.backupFolderNames.size()) {
                    RestoreDialogPreference dialogPreference = owner.preference;
                    dialogPreference.selectedIndex -= 1;
                }
                // With no folders left, the chooser is dismissed and the index reset to 0, and the
                // list view is not invalidated.
                if (owner.preference.backupFolderNames.size() <= 0) {
                    owner.preference.chooserDialog.dismiss();
                    owner.preference.selectedIndex = 0;
                    return;
                }
                ((ListView) adapterView).invalidateViews();
            }
        }
    }
}
