/*
 * Text watcher for the phone registration form that enables the send-validation button only while
 * both the phone field and the mobile password field have text.
 */
package com.pelrofen.tsapp;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class RegisterSubmitEnableWatcher implements TextWatcher {
    final RegisterAccountActivity activity;
    RegisterSubmitEnableWatcher(RegisterAccountActivity act) {
        activity = act;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void afterTextChanged(Editable s) {
        String phone = activity.mobileNumberEdit.getText().toString();
        // Only the password is trimmed. A password of only spaces keeps the button disabled, while
        // a phone of only spaces does not.
        String password = activity.mobilePwdEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            activity.sendValidateButton.setEnabled(true);
        } else {
            activity.sendValidateButton.setEnabled(false);
        }
    }
}
