package com.pelrofen.camcard.login;

import android.view.View;

/** The resend link: asks for a new code and counts the attempt. */
class VerifyActionClickListener implements View.OnClickListener {
    private final VerifyFragment fragment;

    VerifyActionClickListener(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.failedAttempts++;
        fragment.requestVerifyCode();
    }
}
