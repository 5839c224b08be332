/*
 * Handles the unlock button of the cardholder password dialog. It encodes the typed text and
 * compares it with the activity's stored password. On a match it dismisses the dialog, opens
 * nextIntent and finishes the activity; otherwise it shows a failure toast. The field and checkbox
 * are cleared in both cases.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class UnlockClickListener implements DialogInterface.OnClickListener {
    final CardholderPWDActivity activity;
    final EditText passwordInput;
    final CheckBox showPasswordCheck;

    UnlockClickListener(CardholderPWDActivity activity, EditText passwordInput, CheckBox showPasswordCheck) {
        this.activity = activity;
        this.passwordInput = passwordInput;
        this.showPasswordCheck = showPasswordCheck;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String secret = passwordInput.getText().toString();
        // Comparison is done on encoded forms; a null encoding counts as a mismatch.
        secret = Util.encodePassword(secret, true);
        if (secret != null && secret.equals(activity.password)) {
            dialog.dismiss();
            activity.startActivity(activity.nextIntent);
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.unlock_failed, Toast.LENGTH_LONG).show();
        }

        // Runs after both branches, so a wrong password never stays in the field.
        passwordInput.setText("");
        showPasswordCheck.setChecked(false);
    }
}
