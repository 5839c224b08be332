package com.pelrofen.camcard.login;

import android.view.View;

/** The "cannot receive the code" link opens the support page. */
class VerifyResendClickListener implements View.OnClickListener {
    private final VerifyFragment fragment;

    VerifyResendClickListener(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        VerifyFragment.contactSupport(fragment);
    }
}
