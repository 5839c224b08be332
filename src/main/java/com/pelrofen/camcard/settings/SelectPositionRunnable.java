/*
 * Carries a position fixed at construction and hands it to the fragment's updateSyncProgress when
 * run.
 */
package com.pelrofen.camcard.settings;

class SelectPositionRunnable implements Runnable {
    final SyncCallback owner;

    final int position;

    SelectPositionRunnable(SyncCallback owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        owner.fragment.updateSyncProgress(position);
    }
}
