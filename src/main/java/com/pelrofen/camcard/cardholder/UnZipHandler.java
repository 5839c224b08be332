/*
 * Forwards unzip progress to UnZipCardFileActivity. A message with what 100 passes arg1 to the
 * progress dialog's updateProgress, and any other message is ignored.
 */
package com.pelrofen.camcard.cardholder;

import android.os.Handler;
import android.os.Message;

class UnZipHandler extends Handler {

    UnZipHandler(UnZipCardFileActivity unZipCardFileActivity) {
        super();
        activity = unZipCardFileActivity;
    }

    final UnZipCardFileActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // Progress that arrives before the dialog exists is dropped.
                if (activity.progressDialog == null) {
                    return;
                }
                activity.progressDialog.updateProgress(msg.arg1);
            }
            break;
        }
    }
}
