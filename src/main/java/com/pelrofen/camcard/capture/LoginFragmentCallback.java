/*
 * Login result listener used by the account-check task. Failure only closes the progress dialog.
 * Success logs the login source, verify when the fragment came from a verification code and others
 * otherwise. It then either finishes the activity, for a pre-operation login, or goes on to verify
 * account binding with the current account's email.
 */
package com.pelrofen.camcard.capture;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.log.LogAgent2;

class LoginFragmentCallback implements LoginAccountFragment.LoginResultListener {
    final LoginAccountFragment.AccountCheckTask host;

    LoginFragmentCallback(LoginAccountFragment.AccountCheckTask host) {
        this.host = host;
    }

    @Override
    public void onLoginFailed() {
        if (this.host.loginFragment.loginDialog != null && this.host.loginFragment.getActivity() != null && !this.host.loginFragment.getActivity().isFinishing()) {
            this.host.loginFragment.loginDialog.dismiss();
        }
    }

    @Override
    public void onLoginSucceeded() {
        String log;
        if(host.loginFragment.fromVerifyCode) {
            log="verify";
        } else {
            log="others";
        }

        // The labelled success event is logged even when the activity is gone. The rest runs only
        // while the activity is alive.
        LogAgent2.logActionWithLabel(101005, log);
        if (this.host.loginFragment.getActivity() != null && !this.host.loginFragment.getActivity().isFinishing()) {
            LogAgent2.logAction(101210);

            try {
                if (this.host.loginFragment.fromPreOperation) {
                    if (this.host.loginFragment.loginDialog != null && this.host.loginFragment.getActivity() != null && !this.host.loginFragment.getActivity().isFinishing()) {
                        this.host.loginFragment.loginDialog.dismiss();
                    }
                    this.host.loginFragment.getActivity().finish();
                } else {
                    // The progress dialog is handed on, so it stays open here. The catch below
                    // closes it if this call throws.
                    LoginAccountFragment.verifyBindAccount(((BcrApplication)this.host.loginFragment.getActivity().getApplication()).getCurrentAccount().getEmail(), this.host.loginFragment, this.host.loginFragment.loginDialog, LoginAccountFragment.loginFrom, this.host.loginFragment.shareMyCard);
                }
            } catch (Exception e) {
                // Same guard as elsewhere: the dialog is closed only if it exists and the activity
                // is alive and not finishing.
                if (this.host.loginFragment.loginDialog != null && this.host.loginFragment.getActivity() != null && !this.host.loginFragment.getActivity().isFinishing()) {
                    this.host.loginFragment.loginDialog.dismiss();
                }
                e.printStackTrace();
            }
        }
    }
}
