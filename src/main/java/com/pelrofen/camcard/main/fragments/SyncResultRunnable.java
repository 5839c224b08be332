/*
 * Turns a sync status into a PeopleFragment handler message. Any pending message 6 is removed
 * first, then message 8 is sent for a null status or code 200, and message 4 for any other code.
 */
package com.pelrofen.camcard.main.fragments;

import com.pelrofen.tsapp.sync.SyncStatus;

class SyncResultRunnable implements Runnable {
    private final PeopleFragment fragment;
    final SyncStatus result;

    public SyncResultRunnable(PeopleFragment cardListFragment, SyncStatus syncResult) {
        this.fragment = cardListFragment;
        this.result = syncResult;
    }

    @Override
    public void run() {
        fragment.handler.removeMessages(6);
        if (result != null) {
            if (result.getItemCount() == 200) {
                fragment.handler.sendEmptyMessage(8);
            } else {
                fragment.handler.sendEmptyMessage(4);
            }
        } else {
            fragment.handler.sendEmptyMessage(8);
        }
    }
}
