/*
 * Dialog button listener that only closes the dialog; the activity passed in is not kept.
 */
package com.pelrofen.camcard.cloudsync;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener(ThirdPartySyncedFailActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
