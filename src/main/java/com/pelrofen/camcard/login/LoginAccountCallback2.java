/*
 * Handles the outcome of an account login for a LoginFragment. A failure shows a short toast. A
 * success logs an event, finishes the login flow with the fragment's loading dialog and share
 * flag, schedules the profile key save, then starts VIP sync and install reporting. Both paths
 * stop early once the activity is gone.
 */
package com.pelrofen.camcard.login;

import android.os.Handler;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.log.LogAgent2;

class LoginAccountCallback2 implements LoginAccountFragment.LoginResultListener {
    final LoginFragment fragment;

    LoginAccountCallback2(LoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public void onLoginFailed() {
        // An exception while building the toast is printed and not rethrown.
        try {
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginSucceeded() {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        String accountId = ((BcrApplication) fragment.getActivity().getApplication()).getCurrentUserId();
        LogAgent2.logEvent(101210);
        try {
            LoginHelper.finishLoginFlow(accountId, fragment, fragment.nextLoadingDialog, LoginHelper.loginFrom, fragment.needShareMyCard);
        } catch (Exception e) {
            // If finishing the flow throws, the loading dialog is closed here, and the steps after
            // the catch still run.
            if (fragment.nextLoadingDialog != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.nextLoadingDialog.dismiss();
            }
            e.printStackTrace();
        }
        // The profile key is read 200 ms later, on the looper of the thread that created this
        // Handler.
        new Handler().postDelayed(new SaveProfileKeyTask(this, accountId), 200L);
        LoginHelper.syncVipAccount(BcrApplication.getAppInstance());
        LoginHelper.reportInstall(BcrApplication.getAppInstance());
    }
}
