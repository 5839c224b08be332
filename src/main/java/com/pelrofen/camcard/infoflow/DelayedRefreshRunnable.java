/*
 * Calls clearImageViews on the activity of the given LoadDetailRunnable each time it runs.
 */
package com.pelrofen.camcard.infoflow;

class DelayedRefreshRunnable implements Runnable {

    final LoadDetailRunnable helper;

    DelayedRefreshRunnable(LoadDetailRunnable helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        this.helper.activity.clearImageViews();
    }
}
