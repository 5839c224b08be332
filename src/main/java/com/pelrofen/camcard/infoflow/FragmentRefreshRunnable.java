/*
 * Runnable that, when run, starts a refresh through the given info-flow list fragment's refresh
 * helper.
 */
package com.pelrofen.camcard.infoflow;

class FragmentRefreshRunnable implements Runnable {
    final InfoFlowListFragment fragment;

    FragmentRefreshRunnable(InfoFlowListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshHelper.refresh();
    }
}
