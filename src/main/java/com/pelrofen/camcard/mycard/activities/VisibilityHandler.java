package com.pelrofen.camcard.mycard.activities;

import android.os.Handler;
import android.os.Message;

class VisibilityHandler extends Handler {
    final CardInfoShowActivity activity;

    VisibilityHandler(CardInfoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 18 must match the what set in GrayTestRunnable, where obj is always a Boolean.
        if (msg.what == 18) {
            if (msg.obj.equals(true)) {
                // 0 is View.VISIBLE and 8 is View.GONE.
                activity.toolBoxView.setVisibility(0);
            } else {
                activity.toolBoxView.setVisibility(8);
            }
        }
    }
}
