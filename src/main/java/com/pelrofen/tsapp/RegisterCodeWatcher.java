package com.pelrofen.tsapp;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * The SMS code field of the mobile registration: the check button needs a code, and any edit hides
 * the last verification error.
 */
class RegisterCodeWatcher implements TextWatcher {
    final RegisterAccountActivity activity;

    RegisterCodeWatcher(RegisterAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.checkButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
        activity.verificationErrorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
