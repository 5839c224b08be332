/*
 * Snaps the scroll view down to cardImageHeight if its scrollY is below that value. Only then does
 * it attach the fragment's layoutChangeListener to the stub container, so the snap itself happens
 * before that listener is attached.
 */
package com.pelrofen.camcard.cardinfo.fragments;

class ScrollSettleTask implements Runnable {
    final ScrollSettleListener listener;

    ScrollSettleTask(ScrollSettleListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.scrollView.getScrollY() < listener.fragment.cardImageHeight) {
            listener.fragment.scrollView.scrollTo(0, listener.fragment.cardImageHeight);
        }
        listener.fragment.scrollStubContainer.addOnLayoutChangeListener(listener.fragment.layoutChangeListener);
    }
}
