/*
 * Handles the guide login's result. Success reads the current user id from the application,
 * finishes the login flow and then closes the guide's progress dialog; failure closes the dialog
 * and shows a toast. Neither acts once the activity is gone or finishing.
 */
package com.pelrofen.camcard.login.guide;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.camcard.login.LoginHelper;

/** The guide's account login: success finishes the login flow, failure says so. */
class ResultBinder implements LoginAccountFragment.LoginResultListener {
    final GuideLoginFragment.LoginCheckTask task;

    ResultBinder(GuideLoginFragment.LoginCheckTask task) {
        this.task = task;
    }

    @Override
    public void onLoginSucceeded() {
        GuideLoginFragment fragment = task.fragment;
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        String accountId = ((BcrApplication) fragment.getActivity().getApplication()).getCurrentUserId();
        try {
            // No dialog is handed to the flow; the guide's own dialog is closed below instead.
            // Because an exception from the flow is only printed, that still happens when it
            // throws.
            LoginHelper.finishLoginFlow(accountId, fragment, null, LoginHelper.loginFrom, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment.loginProgressDialog != null && fragment.loginProgressDialog.isShowing()) {
            fragment.loginProgressDialog.dismiss();
        }
    }

    @Override
    public void onLoginFailed() {
        GuideLoginFragment fragment = task.fragment;
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        if (fragment.loginProgressDialog != null && fragment.loginProgressDialog.isShowing()) {
            fragment.loginProgressDialog.dismiss();
        }
        Toast.makeText(fragment.getActivity(), R.string.login_fail, Toast.LENGTH_SHORT).show();
    }
}
