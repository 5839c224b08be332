/*
 * Runnable that re-enables the fragment's next button and picks the next login step. With loginWay
 * 1 it shows the loading dialog and requests a mobile code through registerResetPassword. With a
 * non-empty account it opens password login; otherwise it opens the set-password screen for the
 * typed email.
 */
package com.pelrofen.camcard.login;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;

class LoginActionTask implements Runnable {
    final String account;
    final LoginFragment fragment;

    LoginActionTask(LoginFragment fragment, String account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void run() {
        fragment.tvLoginNext.setEnabled(true);
        if (fragment.loginWay == 1) {
            LogAgent.action(fragment.pageName, "click_acquire_verification", null);
            fragment.nextLoadingDialog.show();
            BcrApplication application = (BcrApplication) fragment.getActivity().getApplication();
            LoginHelper.registerResetPassword(application, fragment.getActivity(), fragment, fragment.etRegisterMobile.getText().toString().trim(), fragment.countryCode);
        } else if (!TextUtils.isEmpty(account)) {
            LogAgent.pageView("CCAccountPasswordLogin_OS", null);
            fragment.showPwdLogin();
        } else if (!Util.isActivityFinished(fragment.getActivity())) {
            ((LoginActivity) fragment.getActivity()).showSetPasswordFragment(fragment.etLoginEmail.getText().toString().trim(), 18);
        }
    }
}
