/*
 * Listener for RecogFailCardActivity that closes the activity once the group task reports it has
 * finished. Selection changes are received but ignored.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.camcard.main.fragments.RemoveGroupListener;

import java.util.ArrayList;

class RecogFailListener implements RemoveGroupListener {
    final RecogFailCardActivity activity;

    RecogFailListener(RecogFailCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskFinished() {
        activity.finish();
    }

    @Override
    public void onSelectionChanged(int type, String name, ArrayList<Long> cids) {
    }
}
