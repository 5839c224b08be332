/*
 * Dialog click handler that starts the account login through LoginAccountFragment. It uses the
 * password, account callback and profile-sync flag held by the login fragment that the owning
 * check-account task points to.
 */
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
        // The email account is used only when the fragment prefers email and no account
        // replacement is pending; otherwise the login account is sent.
        LoginAccountFragment.startLoginTask((FragmentActivity) this.owner.context, owner.fragment.useEmailAccount && !owner.fragment.shouldReplaceAccount
                    ? owner.fragment.emailAccount : owner.fragment.loginAccount,
            owner.fragment.loginPassword, owner.fragment.accountCallback,
            owner.fragment.syncProfile, false);
    }
}
