/*
 * Click listener that restarts the find-user thread on the activity and then logs action 100088;
 * the clicked view is not used.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.view.View;

import com.pelrofen.log.LogAgent2;

class RefreshClickListener implements View.OnClickListener {
    final RoomExchangeCardActivity activity;

    RefreshClickListener(RoomExchangeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.startFindUserThread();
        LogAgent2.action(100088);
    }
}
