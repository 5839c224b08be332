/*
 * When LogoutTask posts it to its executor, it calls back into LogoutTask.onLogoutFinished.
 */
package com.pelrofen.camcard.settings;

class LogoutCompleteRunnable implements Runnable {
    final LogoutTask task;

    LogoutCompleteRunnable(LogoutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.onLogoutFinished();
    }
}
