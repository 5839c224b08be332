package com.pelrofen.camcard.infoflow;

/**
 * Deferred runnable that calls refresh(true) on the activity when run.
 */
class WarmTipDelayTask implements Runnable {
    final WarmTipActivity activity;

    @Override
    public void run() {
        this.activity.refresh(true);
    }

    WarmTipDelayTask(WarmTipActivity warmTipActivity) {
        this.activity = warmTipActivity;
    }
}
