package com.pelrofen.camcard;

import com.pelrofen.tianshu.imhttp.notification.ExchangeCompleteMsg;

/**
 * Adds the card of a QR exchange reply on a worker thread (BcrApplication.addExchangedCard).
 */
class ExchangeCompleteTask implements Runnable {
    final BcrApplication app;
    final ExchangeCompleteMsg msg;
    final long time;

    ExchangeCompleteTask(BcrApplication app, ExchangeCompleteMsg msg, long time) {
        this.app = app;
        this.msg = msg;
        this.time = time;
    }

    @Override
    public void run() {
        app.addExchangedCard(msg, time);
    }
}
