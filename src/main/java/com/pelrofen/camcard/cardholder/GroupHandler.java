package com.pelrofen.camcard.cardholder;

import android.os.Handler;
import android.os.Message;

/**
 * BcrGroupSetting's progress: message 1000 carries the 1-based index of the contact being saved in
 * arg1, shown on the progress dialog.
 */
class GroupHandler extends Handler {
    private final BcrGroupSetting activity;

    GroupHandler(BcrGroupSetting activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000 && activity.progressDialog != null) {
            activity.progressDialog.setProgress(msg.arg1);
        }
    }
}
