/*
 * Clears the activity's kickedOff flag whenever the dialog it is attached to is dismissed, however
 * the dismissal happens.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final RoomExchangeCardActivity activity;

    DismissListener(RoomExchangeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.kickedOff = false;
    }
}
