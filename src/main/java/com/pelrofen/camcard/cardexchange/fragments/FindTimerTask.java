package com.pelrofen.camcard.cardexchange.fragments;

import java.util.TimerTask;

/** Ends the search a minute after it started (on the main thread). */
class FindTimerTask extends TimerTask {
    final NearbyExchangeFragment fragment;

    FindTimerTask(NearbyExchangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.getActivity() != null) {
                    fragment.stopFinding();
                }
            }
        });
    }
}
