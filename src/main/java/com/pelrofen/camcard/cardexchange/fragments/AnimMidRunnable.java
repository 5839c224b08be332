/*
 * Starts the pulse on rings two and five together through the shared pulse helper, between the
 * first and third waves.
 */
package com.pelrofen.camcard.cardexchange.fragments;

/** The second of the search's three staggered pulses. */
class AnimMidRunnable implements Runnable {
    final NearbyExchangeFragment fragment;

    AnimMidRunnable(NearbyExchangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AnimStartRunnable.pulse(fragment.animImage2);
        AnimStartRunnable.pulse(fragment.animImage5);
    }
}
