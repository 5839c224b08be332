/*
 * Opens the soft keyboard for the refuse dialog's edit field, using the activity held by the
 * RefuseNotificationClickListener that built it; that listener posts it on the edit field with a
 * 300 ms delay.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.util.PermissionRequester;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.views.LeftInputEditText;

class OpenKeyboardDelayedRunnable implements Runnable {

    final RefuseNotificationClickListener listener;

    final LeftInputEditText input;

    OpenKeyboardDelayedRunnable(RefuseNotificationClickListener listener, LeftInputEditText input) {
        this.listener = listener;
        this.input = input;
    }

    @Override
    public void run() {
        PermissionRequester.showSoftInput(listener.activity, input.getEditText());
    }
}
