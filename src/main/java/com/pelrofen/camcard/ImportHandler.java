package com.pelrofen.camcard;

import android.os.Handler;
import android.os.Message;

/**
 * The capture screen's report of an image import (CardImageImporter): 806 moves the progress
 * dialog to the count in arg2, 808 shows the storage-full text.
 */
class ImportHandler extends Handler {
    final BcrCaptureActivity activity;

    ImportHandler(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 806) {
            if (activity.progressDialog != null) {
                activity.progressDialog.setProgress(msg.arg2);
            }
        } else if (msg.what == 808) {
            activity.showToast((String) msg.obj);
        }
    }
}
