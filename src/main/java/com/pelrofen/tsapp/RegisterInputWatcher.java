/*
 * Text watcher for the email registration form that enables the send button only while both the
 * email field and the password field have text.
 */
package com.pelrofen.tsapp;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.pelrofen.BCRLite.R;

class RegisterInputWatcher implements TextWatcher {
    final RegisterAccountActivity activity;
    RegisterInputWatcher(RegisterAccountActivity act) {
        activity = act;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read on each change, so the same watcher works on either field. The text
        // is not trimmed, so spaces alone count as input.
        String account = activity.emailEdit.getText().toString();
        String password = activity.pwdEdit.getText().toString();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            activity.findViewById(R.id.send_btn).setEnabled(true);
        } else {
            activity.findViewById(R.id.send_btn).setEnabled(false);
        }
    }
}
