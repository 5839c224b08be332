package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that only cancels the dialog and keeps no activity reference.
 */
class D implements DialogInterface.OnClickListener {
    D(EditCardCompanyActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
