/*
 * Runnable wrapper that calls the activity's acquireOperationTask when run.
 */
package com.pelrofen.camcard.main.activitys;

class MainActivityTaskRunnable implements Runnable {
    final MainActivity activity ;

    MainActivityTaskRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.acquireOperationTask();
    }

}
