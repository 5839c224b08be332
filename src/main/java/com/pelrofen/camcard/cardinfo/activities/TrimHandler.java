/*
 * Main-thread handler for ManualScannerTrimActivity that applies trim bitmaps, shows and hides the
 * loading dialog, reports a failed original image, and starts loading the original on code 10004.
 * Code 1005 works under activity.progressLock and, once progress reaches 100, marks the trim
 * finished and wakes every thread waiting on that lock.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class TrimHandler extends Handler {
    final ManualScannerTrimActivity activity;
    
    TrimHandler(ManualScannerTrimActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 1005:
            synchronized (activity.progressLock) {
                int progress = msg.arg1;
                // Progress below maxProgress is dropped: with maxProgress 60, arg1 40 leaves the
                // image as it is, while 60 or more replaces it.
                if (progress < activity.maxProgress) {
                    return;
                }
                activity.trimSourceBitmap = (Bitmap) msg.obj;
                activity.imageEditView
                        .setImageBitmap(activity.trimSourceBitmap);
                if (progress >= 100) {
                    activity.trimFinished = true;
                    activity.progressLock.notifyAll();
                }
            }
            break;
        case  1006:
            // Unlike 1005, no lock or progress check applies here.
            activity.trimSourceBitmap = (Bitmap) msg.obj;
            activity.imageEditView.setImageBitmap(activity.trimSourceBitmap);
            break;
        case 10001:
            activity.showLoadingDialog();
            break;
        case 10002:
            activity.dismissLoadingDialog();
            break;
        case 10003:
            // the original image could not be obtained
            activity.imageLoaded = false;
            // With imageLoaded false, pressing the re-enabled done button only cancels and
            // finishes.
            activity.doneButton.setEnabled(true);
            activity.showOriginalImageFailed();
            activity.dismissLoadingDialog();
            break;
        case 10004:
            activity.loadOriginalImage();
            break;
        }
    }
}
