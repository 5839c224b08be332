package com.pelrofen.camcard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The old main screen's handler: a message with a text shows it as a toast. */
final class MainHandler extends Handler {
    private final BcrMainActivity activity;

    MainHandler(BcrMainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof String) {
            activity.showToast((String) msg.obj);
        }
    }
}
