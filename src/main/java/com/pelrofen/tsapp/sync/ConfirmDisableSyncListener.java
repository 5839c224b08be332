/*
 * Dialog click handler that opens the logout-account screen, launched from the sync settings
 * activity it holds.
 */
package com.pelrofen.tsapp.sync;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.tsapp.LogoutAccountActivity;

/** "Continue" in the delete-account warning goes on to the final confirmation. */
class ConfirmDisableSyncListener implements DialogInterface.OnClickListener {
    final SyncSettingActivity activity;

    ConfirmDisableSyncListener(SyncSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and which are ignored, so every button this listener is set on opens the same
        // screen.
        activity.startActivity(new Intent(activity, LogoutAccountActivity.class));
    }
}
