/*
 * Dialog button listener that only cancels the dialog; it ignores its register-screen argument.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;

class RegisterDialogCancelListener implements DialogInterface.OnClickListener {
    RegisterDialogCancelListener(RegisterAccountActivity registerAccountActivity) {
        // No members.
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
