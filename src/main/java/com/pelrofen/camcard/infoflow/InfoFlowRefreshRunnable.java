/*
 * When run, calls onLoaded on the info-flow fragment's hostListener, which must be set by then.
 */
package com.pelrofen.camcard.infoflow;

class InfoFlowRefreshRunnable implements Runnable {
    final InfoFlowListFragment infoFlowFragment;

    InfoFlowRefreshRunnable(InfoFlowListFragment infoFlowFragment) {
        this.infoFlowFragment = infoFlowFragment;
    }

    @Override
    public void run() {
        infoFlowFragment.hostListener.onLoaded();
    }
}
