/*
 * Smoothly scrolls the fragment's scroll view to cardImageHeight, but only when its current
 * scrollY is below that value.
 */
package com.pelrofen.camcard.cardinfo.fragments;

class ScrollToTopTask implements Runnable {
    final ScrollChangeListener listener;

    ScrollToTopTask(ScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.scrollView.getScrollY() < listener.fragment.cardImageHeight) {
            listener.fragment.scrollView.smoothScrollTo(0, listener.fragment.cardImageHeight);
        }
    }
}
