/*
 * Closes the message held by a SaveCardSuccessCallback; it is posted 800 ms after the card save is
 * confirmed.
 */
package com.pelrofen.camcard.assistant;

class RefreshRunnable implements Runnable {
    final SaveCardSuccessCallback callback;

    RefreshRunnable(SaveCardSuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.closeMessage(callback.message);
    }
}
