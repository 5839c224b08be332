/*
 * UI-thread half of AccountBoxRefreshRunnable: once bind status has been synced, it asks the
 * activity to refresh its third-party tokens.
 */
package com.pelrofen.camcard.settings;

class AccountBoxUiRunnable implements Runnable {
    final AccountBoxRefreshRunnable task;

    AccountBoxUiRunnable(AccountBoxRefreshRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.updateThirdPartTokens();
    }
}
