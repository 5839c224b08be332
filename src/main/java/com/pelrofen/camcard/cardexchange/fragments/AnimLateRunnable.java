package com.pelrofen.camcard.cardexchange.fragments;

/** The third of the search's three staggered pulses. */
class AnimLateRunnable implements Runnable {
    final NearbyExchangeFragment fragment;

    AnimLateRunnable(NearbyExchangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AnimStartRunnable.pulse(fragment.animImage3);
    }
}
