/*
 * Runnable wrapper that asks the card holder controller to refresh its data when run.
 */
package com.pelrofen.camcard.main.activitys;

class RefreshDataRunnable implements Runnable {

    final MainActivity activity;

    RefreshDataRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cardHolderFragment.getController().refreshData();
    }

}
