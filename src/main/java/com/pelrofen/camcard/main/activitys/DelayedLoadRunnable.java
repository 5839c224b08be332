/*
 * Runnable that, when run, has the main activity's card-holder fragment loader load the stored
 * URL.
 */
package com.pelrofen.camcard.main.activitys;

class DelayedLoadRunnable implements Runnable {
    final String url;
    final MainActivity activity;

    DelayedLoadRunnable(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void run() {
        this.activity.cardHolderFragment.getLoader().load(this.url);
    }
}
