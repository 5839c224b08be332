package com.pelrofen.camcard.cloudsync;

import android.content.DialogInterface;

/** "OK" while an export is still running leaves the export screen. */
class OkButtonListener implements DialogInterface.OnClickListener {
    final SalesForceExportCardActivity activity;

    OkButtonListener(SalesForceExportCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
