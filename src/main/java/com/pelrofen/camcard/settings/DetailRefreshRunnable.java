/*
 * Reloads the activity's mergeData from its duplicateIds via loadMergeData, then posts empty
 * message 256 so the activity's handler picks up the new data.
 */
package com.pelrofen.camcard.settings;

class DetailRefreshRunnable implements Runnable {

    final MergerContactDetailActivity activity;

    DetailRefreshRunnable(MergerContactDetailActivity owner) {
        this.activity = owner;
    }

    @Override // java.lang.Runnable
    public void run() {
        MergerContactDetailActivity detail = this.activity;
        detail.mergeData = MergerContactDetailActivity.loadMergeData(detail, detail.duplicateIds, false, null);
        this.activity.handler.sendEmptyMessage(256);
    }
}
