/*
 * Keeps the login screen's Next button enabled only while the mail field holds visible text.
 */
package com.pelrofen.camcard.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/** The mail field of the login screen: Next needs a mail. */
class AccountHistoryWatcher implements TextWatcher {
    private final LoginFragment fragment;

    AccountHistoryWatcher(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed first, so input of only spaces, such as "  ", becomes empty and
        // disables Next.
        fragment.tvLoginNext.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
