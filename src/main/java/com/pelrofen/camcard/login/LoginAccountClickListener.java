package com.pelrofen.camcard.login;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.camcard.capture.LoginAccountFragment;

/**
 * Runs the account login with the credentials held by the login fragment.
 */
class LoginAccountClickListener implements DialogInterface.OnClickListener {

    final LoginFragment.CheckAccountTask owner;

    LoginAccountClickListener(LoginFragment.CheckAccountTask owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginAccountFragment.startLoginTask((FragmentActivity) this.owner.context, owner.loginFragment.useEmailAccount && !owner.loginFragment.shouldReplaceAccount
                    ? owner.loginFragment.emailAccount : owner.loginFragment.loginAccount,
            owner.loginFragment.loginPassword, owner.loginFragment.accountCallback,
            owner.loginFragment.syncProfile, false);
    }
}
