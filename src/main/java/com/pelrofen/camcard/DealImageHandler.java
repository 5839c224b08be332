package com.pelrofen.camcard;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * DealImage's UI side of the processing thread: 101 shows a step (arg1, a string id) with its
 * progress (arg2) and, with a bitmap in obj, the trim frame drawn so far; 106 ends the run, into
 * the editor when the processed image was saved, else to the detection failure options; 100 (the
 * run stopped) closes the screen.
 */
class DealImageHandler extends Handler {
    final DealImage activity;

    DealImageHandler(DealImage activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                break;
            case 101:
                activity.statusText.setText(msg.arg1);
                activity.progressBar.setProgress(msg.arg2);
                if (msg.obj instanceof Bitmap) {
                    activity.imageView.setImageBitmap((Bitmap) msg.obj);
                }
                activity.imageView.setShowPercent(msg.arg2);
                break;
            case 106:
                if (activity.cardImage1024Path != null) {
                    activity.go2EditContactActivity();
                } else {
                    activity.showDetectFailedView();
                }
                break;
            default:
                break;
        }
    }
}
