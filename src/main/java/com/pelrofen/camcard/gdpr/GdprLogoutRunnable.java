/*
 * Runs on the network executor after the user confirms refusal. It reports "2", logs out the
 * current account, then posts GdprDismissRunnable to the main executor, so the dialog closes only
 * after LogoutTask.run returns.
 */
package com.pelrofen.camcard.gdpr;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.settings.LogoutTask;
import com.pelrofen.util.executor.AppExecutors;

import java.util.concurrent.Executor;

class GdprLogoutRunnable implements Runnable {
    final GdprDeclineClickListener listener;

    GdprLogoutRunnable(GdprDeclineClickListener theClickListener) {
        this.listener = theClickListener;
    }

    @Override
    public void run() {
        GdprManager manager = GdprManager.getInstance();
        manager.reportEuAuth(listener.activity, listener.choiceListener.ccIso, "2");
        BcrApplication.AccountState accountState = ((BcrApplication) listener.activity.getApplicationContext()).getCurrentAccount();
        // Stays null when there is no current account, and LogoutTask then receives null.
        String email = null;
        if (accountState != null) {
            email = accountState.getEmail();
        }
        LogoutTask logoutTask = new LogoutTask(listener.activity, email);
        logoutTask.run();
        Executor executor = AppExecutors.getInstance().getMainExecutor();
        executor.execute(new GdprDismissRunnable(this));
    }
}
