/*
 * Handles the confirm button of the retry-all dialog: it shows a progress dialog, logs the click
 * and asks the presenter to check the export quota.
 */
package com.pelrofen.camcard.cloudsync;

import android.content.DialogInterface;

import ui.progress.ProgressDialog2;

import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;

class RetryAllConfirmListener implements DialogInterface.OnClickListener {
    final ThirdPartySyncedFailActivity activity;

    RetryAllConfirmListener(ThirdPartySyncedFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!Util.isActivityFinished(activity)) {
            // The progress dialog is created once and reused, and it is shown only if not already
            // visible, so repeated confirms do not stack dialogs.
            if (activity.progressDialog == null) {
                activity.progressDialog = new ProgressDialog2(activity);
            }
            if (!activity.progressDialog.isShowing()) {
                activity.progressDialog.show();
            }
        }
        // Logging and the quota check run even when the activity has finished; only the dialog is
        // skipped.
        LogAgent.action("CCSalesforceSyncedFailed", "click_retry_all", null);
        activity.presenter.checkExportQuota();
    }
}
