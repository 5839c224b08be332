/*
 * Dialog button listener, reached through the handler, that finishes the handler's activity on any
 * button press.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final RoomHandler handler;

    FinishOnClickListener(RoomHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.activity.finish();
    }
}
