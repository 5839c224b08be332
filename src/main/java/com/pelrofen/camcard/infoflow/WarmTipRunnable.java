/*
 * Runnable that calls the warm-tip activity's requestOrAcceptExchange when run, so that step can
 * be posted for later.
 */
package com.pelrofen.camcard.infoflow;

class WarmTipRunnable implements Runnable {
    final WarmTipActivity activity;

    WarmTipRunnable(WarmTipActivity warmTipActivity) {
        activity = warmTipActivity;
    }

    @Override
    public void run() {
        activity.requestOrAcceptExchange();
    }
}
