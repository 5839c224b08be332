/*
 * Receives the toolbox decision posted as message 18 and shows or hides the toolbox view on the
 * handler's thread; other message codes are ignored.
 */
package com.pelrofen.camcard.mycard.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class VisibilityHandler extends Handler {
    final CardInfoShowActivity activity;

    VisibilityHandler(CardInfoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 18) {
            // obj carries the Boolean posted with the message: true shows the view, anything else
            // hides it.
            if (msg.obj.equals(true)) {
                activity.toolBoxView.setVisibility(View.VISIBLE);
            } else {
                activity.toolBoxView.setVisibility(View.GONE);
            }
        }
    }
}
