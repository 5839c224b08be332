/*
 * Main-thread handler that shows (what 1) or dismisses (what 2) the activity's progress dialog.
 * The no-argument Handler constructor binds to the creating thread's looper, so create it on the
 * UI thread.
 */
package com.pelrofen.camcard.cardupdate;

import android.os.Handler;
import android.os.Message;

import ui.progress.ProgressDialog2;

class CardUpdateHandler extends Handler {
    final NewCardUpdateActivity activity;

    CardUpdateHandler(NewCardUpdateActivity newCardUpdateActivity) {
        super();
        activity = newCardUpdateActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The dialog is created on first use and kept in the activity, so later messages
                // reuse it.
                if (activity.progressDialog == null) {
                    activity.progressDialog = new ProgressDialog2(activity);
                }
                activity.progressDialog.show();
                break;

            // After dismissing, control falls through into default, which only returns.
            case 2:
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
            default:
                return;

        }
    }
}
