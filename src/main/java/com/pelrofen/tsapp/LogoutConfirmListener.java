package com.pelrofen.tsapp;

import android.content.DialogInterface;

import com.pelrofen.camcard.settings.LogoutAccountTask;

/** Confirms deleting the account from this device: logs it out and closes the screen. */
class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final LogoutAccountActivity activity;

    LogoutConfirmListener(LogoutAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread(new LogoutAccountTask(false, activity.getApplicationContext())).start();
        activity.setResult(LogoutAccountActivity.RESULT_OK);
        activity.finish();
    }
}
