/*
 * Handles the cancel button of the cardholder password dialog by wiping the typed password,
 * unticking the show-password box and finishing the activity, so backing out of the prompt also
 * closes the locked screen.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class CancelClickListener implements DialogInterface.OnClickListener {
    final CardholderPWDActivity activity;
    final EditText passwordInput;
    final CheckBox showPasswordCheck;

    CancelClickListener(CardholderPWDActivity activity, EditText passwordInput, CheckBox showPasswordCheck) {
        this.activity = activity;
        this.passwordInput = passwordInput;
        this.showPasswordCheck = showPasswordCheck;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        passwordInput.setText("");
        showPasswordCheck.setChecked(false);
        activity.finish();
    }
}
