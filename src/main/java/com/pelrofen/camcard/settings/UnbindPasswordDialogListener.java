package com.pelrofen.camcard.settings;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * Handles confirmation in the unbind password dialog.
 */
class UnbindPasswordDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String password = passwordInput.getText().toString();
        // Empty input clears the field and shows a toast. It returns before dismiss and before any
        // UnbindAccountTask starts.
        if (TextUtils.isEmpty(password)) {
            passwordInput.setText("");
            Toast.makeText(activity, R.string.c_text_unbind_pwd_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.dismiss();
        // The password is passed to UnbindAccountTask exactly as typed, without trimming.
        activity.new UnbindAccountTask(activity, password).execute(new Void[0]);
    }

    final AccountBindInfoAcitivty activity;
    final EditText passwordInput;

    UnbindPasswordDialogListener(AccountBindInfoAcitivty activity, EditText unbindPasswordInputET) {
        this.activity = activity;
        this.passwordInput = unbindPasswordInputET;
    }
}
