/*
 * Posted by TianShuSyncTask to the main executor so the GDPR check runs after the server query.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.camcard.gdpr.EuCountryHelper;

class GdprCheckTask implements Runnable {
    final TianShuSyncTask syncTask;

    GdprCheckTask(TianShuSyncTask task) {
        syncTask = task;
    }

    @Override
    public void run() {
        // Passes the sync task's activity to the helper.
        EuCountryHelper.getInstance().showGdprDialogIfNeeded(syncTask.activity);
    }
}
