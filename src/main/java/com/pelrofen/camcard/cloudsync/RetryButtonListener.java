package com.pelrofen.camcard.cloudsync;

import android.content.DialogInterface;

/** "Try again" while an export is still running asks for the synced cards again. */
class RetryButtonListener implements DialogInterface.OnClickListener {
    final SalesForceExportCardActivity activity;

    RetryButtonListener(SalesForceExportCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.reloadSyncedIds();
    }
}
