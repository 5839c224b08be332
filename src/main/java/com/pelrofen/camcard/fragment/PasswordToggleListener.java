/*
 * Each click flips the login fragment's passwordVisible flag and passes the new value to the
 * fragment's setPasswordToggle; the fragment holds the flag.
 */
package com.pelrofen.camcard.fragment;

import android.view.View;

class PasswordToggleListener implements View.OnClickListener {
    final LoginAccountFragment fragment;

    PasswordToggleListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.passwordVisible = !fragment.passwordVisible;
        fragment.setPasswordToggle(fragment.passwordVisible);
    }
}
