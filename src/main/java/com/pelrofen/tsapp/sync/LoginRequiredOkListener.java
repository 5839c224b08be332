/*
 * Dialog click handler that opens the login screen, launched from the sync settings activity it
 * keeps.
 */
package com.pelrofen.tsapp.sync;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.tsapp.LoginAccountActivity;

/** Syncing needs a login: OK opens the login screen. */
class LoginRequiredOkListener implements DialogInterface.OnClickListener {
    final SyncSettingActivity activity;

    LoginRequiredOkListener(SyncSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and which go unused, so any button this is attached to starts the login
        // screen.
        activity.startActivity(new Intent(activity, LoginAccountActivity.class));
    }
}
