/*
 * Receives the result of an account login started by the verify screen. On success it reads the
 * now-current user id from the application and hands it, with the fragment's progress dialog, to
 * LoginHelper.finishLoginFlow; on failure it only shows a toast.
 */
package com.pelrofen.camcard.login;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.LoginAccountFragment;

/**
 * Login after a mail registration: success finishes the login flow of the verify screen.
 */
class LoginAccountCallback implements LoginAccountFragment.LoginResultListener {
    private final VerifyFragment fragment;

    LoginAccountCallback(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoginSucceeded() {
        // A detached or finishing screen cannot continue the flow, so the result is dropped.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        String accountId = ((BcrApplication) fragment.getActivity().getApplication()).getCurrentUserId();
        // An exception from the flow is only printed.
        try {
            LoginHelper.finishLoginFlow(accountId, fragment, fragment.progressDialog, LoginHelper.loginFrom, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginFailed() {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            Toast.makeText(fragment.getActivity(), R.string.login_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
