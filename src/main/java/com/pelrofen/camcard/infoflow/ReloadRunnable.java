/*
 * Runnable that, when run, calls reload on the info-flow list fragment it was built with.
 */
package com.pelrofen.camcard.infoflow;

class ReloadRunnable implements Runnable {
    final InfoFlowListFragment infoFlowFragment;

    ReloadRunnable(InfoFlowListFragment fragment) {
        infoFlowFragment = fragment;
    }

    @Override
    public void run() {
        infoFlowFragment.reload();
    }
}
