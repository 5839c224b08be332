/*
 * A Handler subclass whose handleMessage only passes each message on to the base Handler.
 */
package com.pelrofen.camcard.message;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

final class CardHandler extends Handler {
    @Override
    public final void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
    }
}
