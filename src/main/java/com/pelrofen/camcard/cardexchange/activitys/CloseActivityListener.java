/*
 * Dialog button listener that finishes the room exchange activity on any button press, since the
 * which argument is ignored.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.content.DialogInterface;

class CloseActivityListener implements DialogInterface.OnClickListener {
    private final RoomExchangeCardActivity activity;

    CloseActivityListener(RoomExchangeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
