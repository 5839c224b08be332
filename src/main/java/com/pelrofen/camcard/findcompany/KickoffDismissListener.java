package com.pelrofen.camcard.findcompany;

import android.content.DialogInterface;

/**
 * Any dismissal of the kicked-off dialog lets it be shown again.
 */
class KickoffDismissListener implements DialogInterface.OnDismissListener {
    final EmployeelistActivity activity;

    KickoffDismissListener(EmployeelistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.kickedOff = false;
    }
}
