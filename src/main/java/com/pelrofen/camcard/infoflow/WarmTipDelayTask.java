package com.pelrofen.camcard.infoflow;

/**
 * Deferred runnable that reloads the activity's info flow list when run.
 */
class WarmTipDelayTask implements Runnable {
    final WarmTipActivity activity;

    @Override
    public void run() {
        this.activity.infoFlowFragment.refreshFromHost();
    }

    WarmTipDelayTask(WarmTipActivity warmTipActivity) {
        this.activity = warmTipActivity;
    }
}
