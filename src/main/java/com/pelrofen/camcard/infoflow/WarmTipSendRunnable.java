/*
 * Starts WarmTipActivity.requestOrAcceptExchange when onBundle posts it after transaction 103.
 */
package com.pelrofen.camcard.infoflow;

class WarmTipSendRunnable implements Runnable {
    final WarmTipActivity activity;

    WarmTipSendRunnable(WarmTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.requestOrAcceptExchange();
    }
}
