/*
 * Closes the backup list dialog when its cancel button is tapped, leaving the chosen backup index
 * as it was.
 */
package com.pelrofen.camcard;

import android.view.View;

/** Closes the backup list. */
final class BackupListCancelListener implements View.OnClickListener {
    private final BcrSettingActivity activity;

    BackupListCancelListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.fileListDialog.dismiss();
    }
}
