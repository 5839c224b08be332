/*
 * Posts an exchange request for one list entry onto the activity's UI thread, using the holder
 * given at construction.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import com.pelrofen.camcard.cardexchange.fragments.NearbyExchangeFragment;

class UpdateNearbyRunnable implements Runnable {
    final RoomExchangeCardActivity activity;
    final NearbyExchangeFragment.ExchangeActionHolder entryHolder;

    UpdateNearbyRunnable(RoomExchangeCardActivity activity, NearbyExchangeFragment.ExchangeActionHolder entryHolder) {
        this.activity = activity;
        this.entryHolder = entryHolder;
    }

    /** Opens the member's exchange request dialog; a dialog is shown on the screen's thread. */
    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs when the posted runnable executes, so a request queued before the
                // activity began finishing is dropped instead of opening a dialog.
                if (!activity.isFinishing()) {
                    activity.requestExhange(entryHolder);
                }
            }
        });
    }
}
