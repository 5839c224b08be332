package com.pelrofen.camcard.login;

import android.view.View;

/** The send button of the find-password screen asks for the code. */
class FindPasswordActionClickListener implements View.OnClickListener {
    private final FindPasswordFragment fragment;

    FindPasswordActionClickListener(FindPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sendVerifyCode();
    }
}
