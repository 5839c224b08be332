/*
 * Main-thread handler for message 1: while the fragment's activity is still running, it asks
 * LoginActivity to show the verification screen with the fragment's emailPostal, account and the
 * current password text.
 */
package com.pelrofen.camcard.login;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.pelrofen.camcard.Util;

class LoginHandler extends Handler {
    final SetPasswordFragment fragment;

    LoginHandler(SetPasswordFragment fragmentArg) {
        fragment = fragmentArg;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (!Util.isActivityFinished(fragment.getActivity())) {
            if (msg.what == 1) {
                ((LoginActivity) fragment.getActivity()).showVerifyFragmentWithIso(
                        fragment.emailPostal, fragment.account, fragment.passwordEdit.getText().toString());
            }
        }
    }
}
