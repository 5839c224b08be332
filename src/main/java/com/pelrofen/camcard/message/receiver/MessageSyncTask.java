/*
 * Runnable that the notification receiver starts on its own thread; it passes the message id and
 * the application object to CardUpdateHelper.markMessageRead.
 */
package com.pelrofen.camcard.message.receiver;

import android.content.Context;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;

class MessageSyncTask implements Runnable {
    final Context context;
    final String msgId;

    MessageSyncTask(NotificationClickReceiver receiver, Context context, String msgId) {
        this.context = context;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        // Throws ClassCastException unless the app's Application class is BcrApplication.
        BcrApplication application = (BcrApplication) context.getApplicationContext();
        CardUpdateHelper.markMessageRead(application, msgId);
    }
}
