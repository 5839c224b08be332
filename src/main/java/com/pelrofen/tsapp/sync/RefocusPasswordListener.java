/*
 * Closes the dialog by cancelling it and sends the user back to the password field to edit what
 * they typed. The cursor is placed after any existing text, and the field then takes focus.
 */
package com.pelrofen.tsapp.sync;

import android.content.DialogInterface;
import android.text.TextUtils;

class RefocusPasswordListener implements DialogInterface.OnClickListener {
    final PwdSettingActivity activity;

    RefocusPasswordListener(PwdSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        String text = this.activity.passwordInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            this.activity.passwordInput.setSelection(text.length());
        }
        this.activity.passwordInput.requestFocus();
    }
}
