package com.pelrofen.camcard.findcompany;

import android.content.DialogInterface;

/**
 * Negative button of the kicked-off dialog: leaves the employee list.
 */
class KickoffCancelListener implements DialogInterface.OnClickListener {
    final EmployeelistActivity activity;

    KickoffCancelListener(EmployeelistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
