/*
 * Wraps goToCloudCheck on the given activity so it can be posted to a Handler with a delay.
 */
package com.pelrofen.camcard.main.activitys;

class CloudCheckRunnable implements Runnable {
    final RecogFailCardActivity activity;

    CloudCheckRunnable(RecogFailCardActivity recogFailCardActivity) {
        this.activity = recogFailCardActivity;
    }

    public void run() {
        this.activity.goToCloudCheck();
    }
}
