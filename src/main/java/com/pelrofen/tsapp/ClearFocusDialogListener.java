/*
 * Dialog button listener that cancels the dialog and, 50 ms later, posts a request to show the
 * soft keyboard for the verification code field.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;

class ClearFocusDialogListener implements DialogInterface.OnClickListener {
    final RegisterAccountActivity activity;
    ClearFocusDialogListener(RegisterAccountActivity act) {
        activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.validateCodeEdit
                .postDelayed(new DelayedFocusRunnable(this), 50);
    }
}
