package com.pelrofen.camcard.multiCards;

/**
 * Redraws the card rows after a switch changed which card is in use; runs on the UI thread.
 */
class NotifyAdapterRunnable implements Runnable {
    final MultiCardsBottomSheetFragment fragment;

    NotifyAdapterRunnable(MultiCardsBottomSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
