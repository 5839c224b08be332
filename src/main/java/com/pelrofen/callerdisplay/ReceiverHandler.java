/*
 * Receives lookup results on the handler's looper: a message with what 1 carries a ContactInfo in
 * obj, which goes to showCallerWindow, and other codes are ignored.
 */
package com.pelrofen.callerdisplay;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.camcard.Util;

class ReceiverHandler extends Handler {
    final CallerBroadcastReceiver receiver;

    ReceiverHandler(CallerBroadcastReceiver callerBroadcastReceiver) {
        receiver = callerBroadcastReceiver;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Util.ContactInfo cd = (Util.ContactInfo) msg.obj;
            receiver.showCallerWindow(cd);
        }
    }
}
