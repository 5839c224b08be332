/*
 * Runnable wrapper that, when run, passes the tag fixed at construction to the card holder
 * controller's updateData.
 */
package com.pelrofen.camcard.main.activitys;

class DataUpdateRunnable implements Runnable {

    final MainActivity activity;
    final String tag;

    DataUpdateRunnable(MainActivity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void run() {
        activity.cardHolderFragment.getController().updateData(tag);
    }

}
