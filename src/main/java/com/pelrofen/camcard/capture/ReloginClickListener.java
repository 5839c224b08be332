/*
 * Dialog button that restarts the login task with the stored password, result listener and
 * sync-profile setting.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

class ReloginClickListener implements DialogInterface.OnClickListener {
    final LoginAccountFragment.AccountCheckTask host;

    ReloginClickListener(LoginAccountFragment.AccountCheckTask host) {
        this.host = host;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The dummy email is used only when a third-party account is bound and no new account was
        // bound. Otherwise the typed account name is used. Both Boolean fields are unboxed here.
        LoginAccountFragment.startLoginTask(((FragmentActivity) this.host.context), (this.host.loginFragment.hasBindThird.booleanValue() && !this.host.loginFragment.bindAccountNew.booleanValue())?this.host.loginFragment.dumyEmail:this.host.loginFragment.accountName, this.host.loginFragment.accountPwd, this.host.loginFragment.resultListener, this.host.loginFragment.syncProfile, false);
    }
}
