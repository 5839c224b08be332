/*
 * Runnable that, when run, has the activity held by its exchange-status callback update its
 * send-card button.
 */
package com.pelrofen.camcard.infoflow;

class ExchangeStatusRefreshTask implements Runnable {
    final ExchangeStatusCallback exchangeStatusCallback;

    ExchangeStatusRefreshTask(ExchangeStatusCallback exchangeStatusCallback) {
        this.exchangeStatusCallback = exchangeStatusCallback;
    }

    @Override
    public void run() {
        exchangeStatusCallback.activity.updateSendCardButton();
    }
}
