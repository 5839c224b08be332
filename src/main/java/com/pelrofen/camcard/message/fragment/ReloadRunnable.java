/*
 * Calls the fragment's loadRecommendations on whichever thread runs this task.
 */
package com.pelrofen.camcard.message.fragment;

class ReloadRunnable implements Runnable{

    final CardRecommendListFragment fragment;
    ReloadRunnable(CardRecommendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadRecommendations();
    }
}
