/*
 * Runnable that dismisses the AccountBoxActivity's progress dialog when it exists, is showing and
 * the activity is not finishing, and then clears waitingForBind.
 */
package com.pelrofen.camcard.settings;

class DismissProgressTask implements Runnable {
    @Override
    public void run() {
        if (!(activity.progressDialog == null || !activity.progressDialog.isShowing() || activity == null || activity.isFinishing())) {
            activity.progressDialog.dismiss();
        }
        if (activity.waitingForBind) {
            activity.waitingForBind = false;
        }
    }

    final AccountBoxActivity activity;

    DismissProgressTask(AccountBoxActivity activity) {
        this.activity = activity;
    }
}
