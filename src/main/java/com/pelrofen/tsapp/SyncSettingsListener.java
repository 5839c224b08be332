package com.pelrofen.tsapp;

import android.content.DialogInterface;

/** Cancel keeps the account and goes back to the sync settings. */
class SyncSettingsListener implements DialogInterface.OnClickListener {
    final LogoutAccountActivity activity;

    SyncSettingsListener(LogoutAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
