/*
 * Finishes the given EditContactActivity2 when run, so the finish can be handed to anything that
 * accepts a Runnable.
 */
package com.pelrofen.camcard;

class FinishActivityRunnable implements Runnable {
    final EditContactActivity2 activity;

    FinishActivityRunnable(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
