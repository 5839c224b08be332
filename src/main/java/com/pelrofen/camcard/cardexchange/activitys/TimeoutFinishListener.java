/*
 * Finishes the handler's activity when the room-timeout dialog's button is pressed; message 15
 * wires it up.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.content.DialogInterface;

class TimeoutFinishListener implements DialogInterface.OnClickListener {
    final RoomHandler handler;

    TimeoutFinishListener(RoomHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.activity.finish();
    }
}
