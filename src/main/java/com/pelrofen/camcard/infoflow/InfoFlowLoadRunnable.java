/*
 * Runnable that makes the info-flow list fragment reload its data each time it is run.
 */
package com.pelrofen.camcard.infoflow;

class InfoFlowLoadRunnable implements Runnable {
    final InfoFlowListFragment fragment;

    InfoFlowLoadRunnable(InfoFlowListFragment infoFlowListFragment) {
        fragment = infoFlowListFragment;
    }

    @Override
    public void run() {
        fragment.reloadData();
    }
}
