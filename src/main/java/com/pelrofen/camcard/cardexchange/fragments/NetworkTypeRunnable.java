package com.pelrofen.camcard.cardexchange.fragments;

/** Logs the kind of network the nearby exchange starts on, off the main thread. */
class NetworkTypeRunnable implements Runnable {
    final NearbyExchangeFragment fragment;

    NetworkTypeRunnable(NearbyExchangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            NearbyExchangeFragment.logNetworkType(fragment);
        }
    }
}
