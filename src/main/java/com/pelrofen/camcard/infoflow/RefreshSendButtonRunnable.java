/*
 * Redraws the send button of the callback's activity, after ExchangeStatusCallback2 has stored a
 * new status.
 */
package com.pelrofen.camcard.infoflow;

class RefreshSendButtonRunnable implements Runnable {
    final ExchangeStatusCallback2 callback;

    RefreshSendButtonRunnable(ExchangeStatusCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.refreshSendCardButton();
    }
}
