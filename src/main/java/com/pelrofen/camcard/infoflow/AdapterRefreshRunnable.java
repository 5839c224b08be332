/*
 * Runnable that tells the fragment's list adapter its data changed, so the list redraws when it
 * runs.
 */
package com.pelrofen.camcard.infoflow;

class AdapterRefreshRunnable implements Runnable {
    final InfoFlowListFragment fragment;

    AdapterRefreshRunnable(InfoFlowListFragment infoFlowListFragment) {
        fragment = infoFlowListFragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
