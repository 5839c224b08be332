/*
 * Dialog button handler that forwards every press to the export activity's confirmExport,
 * whichever button index arrives.
 */
package com.pelrofen.camcard.cloudsync;

import android.content.DialogInterface;

class ExportConfirmListener implements DialogInterface.OnClickListener {
    final SalesForceExportCardActivity activity;

    ExportConfirmListener(SalesForceExportCardActivity salesForceExportCardActivity) {
        this.activity = salesForceExportCardActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.confirmExport();
    }
}
