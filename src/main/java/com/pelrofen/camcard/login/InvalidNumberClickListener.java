package com.pelrofen.camcard.login;

import android.view.View;

/** "Number (or mail) no longer in use" asks the support for help. */
class InvalidNumberClickListener implements View.OnClickListener {
    private final FindPasswordFragment fragment;

    InvalidNumberClickListener(FindPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.contactSupport();
    }
}
