/*
 * Runs syncBindStatus on whichever thread executes it, then posts AccountBoxUiRunnable to the host
 * activity's UI thread so the activity's token refresh happens there.
 */
package com.pelrofen.camcard.settings;

class AccountBoxRefreshRunnable implements Runnable {
    final AccountBoxActivity activity;

    AccountBoxRefreshRunnable(AccountBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.thirdPartLoginManager.syncBindStatus();
        activity.getHostActivity().runOnUiThread(new AccountBoxUiRunnable(this));
    }
}
