/*
 * Turns a dismiss callback into a delayed message on the guide's shared handler, so the guide's
 * own message handling decides what the dismissal triggers.
 */
package com.pelrofen.camcard;

import android.os.Message;

import com.pelrofen.util.DismissCallback;

class DelayedMessageCallback implements DismissCallback {
    final BcrFirstLaunchGuide guide;

    DelayedMessageCallback(BcrFirstLaunchGuide guide) {

        this.guide = guide;
    }

    @Override
    public void onDismiss() {
        // post message 110034 to the guide after one second
        guide.handler.sendMessageDelayed(Message.obtain(guide.handler, 110034, null), 1000L);
    }
}
