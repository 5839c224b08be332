/*
 * Dialog button listener that cancels the dialog it belongs to when clicked; the constructor
 * stores nothing.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class CancelCompanyDialogListener implements DialogInterface.OnClickListener {
    CancelCompanyDialogListener(EditCardCompanyActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
