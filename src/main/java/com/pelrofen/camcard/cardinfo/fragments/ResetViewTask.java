package com.pelrofen.camcard.cardinfo.fragments;

/**
 * Posts the scroll view's return to normal focus and touch handling.
 */
class ResetViewTask implements Runnable {
    final AbsCardViewFragmentNewStyle fragment;

    ResetViewTask(AbsCardViewFragmentNewStyle fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AbsCardViewFragmentNewStyle.releaseScrollView(fragment);
    }
}
