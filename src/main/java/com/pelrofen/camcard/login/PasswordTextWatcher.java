/*
 * Keeps the set-password page's sign-in view enabled exactly while the password field holds text.
 */
package com.pelrofen.camcard.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/** The set-password page: the submit needs a password. */
class PasswordTextWatcher implements TextWatcher {
    private final SetPasswordFragment fragment;

    PasswordTextWatcher(SetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is not trimmed, unlike the login field's check, so spaces alone enable the
        // view.
        fragment.signInView.setEnabled(!TextUtils.isEmpty(s.toString()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
