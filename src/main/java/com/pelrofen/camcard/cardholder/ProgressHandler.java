/*
 * Applies each packing-progress message to IntroCardsActivity's progress dialog, on the looper of
 * the thread that built this handler.
 */
package com.pelrofen.camcard.cardholder;

import android.os.Handler;
import android.os.Message;

/** IntroCardsActivity's packing progress: message 100 carries the percent done in arg1. */
class ProgressHandler extends Handler {
    private final IntroCardsActivity activity;

    ProgressHandler(IntroCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other codes, or a null dialog, are ignored.
        if (msg.what == 100 && activity.progressDialog != null) {
            activity.progressDialog.setProgress(msg.arg1);
        }
    }
}
