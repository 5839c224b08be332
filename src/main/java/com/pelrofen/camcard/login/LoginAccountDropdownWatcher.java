package com.pelrofen.camcard.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * The mobile field of the login screen: Next needs a number, and an emptied field offers the
 * numbers used before.
 */
class LoginAccountDropdownWatcher implements TextWatcher {
    private final LoginFragment fragment;

    LoginAccountDropdownWatcher(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean empty = TextUtils.isEmpty(s.toString().trim());
        fragment.tvLoginNext.setEnabled(!empty);
        if (empty && fragment.etRegisterMobile.getAdapter() != null
                && fragment.etRegisterMobile.getWindowToken() != null) {
            fragment.etRegisterMobile.showDropDown();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
