/*
 * On confirm, reads the trimmed name from the dialog's field and starts a sync task in EDIT mode
 * with the new name and group id, using the activity's mode and sync listener.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;
import android.widget.EditText;

import app.util.AppUtils;
import com.pelrofen.camcard.main.SyncGroupTask;

class SearchGroupRenameDialogListener implements DialogInterface.OnClickListener {
    final SearchGroupActivity activity;
    final EditText editText;
    final long groupId;

    SearchGroupRenameDialogListener(SearchGroupActivity activity, EditText editText, long groupId) {
        this.activity = activity;
        this.editText = editText;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newGroupName = AppUtils.getTrimmedText(this.editText);
        // Exceptions from building or starting the task are printed and swallowed, so the click
        // itself never throws them.
        try {
            new SyncGroupTask(this.activity, SyncGroupTask.Options.EDIT, this.activity.mode, this.activity.syncListener).execute(newGroupName, Long.valueOf(this.groupId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
