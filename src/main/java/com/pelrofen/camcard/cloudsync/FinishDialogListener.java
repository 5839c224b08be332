/*
 * Dialog button handler that finishes the export activity on any press, ignoring which button
 * index was passed.
 */
package com.pelrofen.camcard.cloudsync;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final SalesForceExportCardActivity activity;

        FinishDialogListener(SalesForceExportCardActivity salesForceExportCardActivity) {
        this.activity = salesForceExportCardActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
