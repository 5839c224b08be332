package com.pelrofen.camcard.cardinfo.fragments;

/**
 * Wraps resetView so it can be posted as a Runnable.
 */
class ResetViewTask implements Runnable {
    final AbsCardViewFragmentNewStyle fragment;

    ResetViewTask(AbsCardViewFragmentNewStyle fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.resetView();
    }
}
