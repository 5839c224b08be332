package com.pelrofen.camcard.fragment;

import android.os.Handler;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.log.LogAgent2;

/**
 * Handles the outcome of a login started from LoginAccountFragment. Failure shows a toast. Success
 * logs action 101210 and calls bindOrFinish with the fragment's loading dialog, login source and
 * share flag. It then schedules saving the profile key 200 ms later and starts ad account
 * preparation and a cache refresh.
 */
class LoginAttemptListener implements LoginAccountFragment.LoginCallback {

    final LoginAccountFragment fragment;

    LoginAttemptListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoginFailed() {
        try {
            // The toast is shown only while the host activity exists and is not finishing. Any
            // exception is printed.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
                Toast.makeText(fragment.getActivity(),
                        fragment.getActivity().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginSucceeded() {
        // A detached or finishing host skips all success steps, including the delayed profile key
        // save.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        final String accountName = ((BcrApplication) fragment.getActivity().getApplication()).getCurrentUserId();
        LogAgent2.logAction(101210);
        try {
            LoginAccountFragment.bindOrFinish(
                    accountName,
                    fragment,
                    fragment.pwdLoadingDialog,
                    LoginAccountFragment.sLoginFrom,
                    fragment.needShareMyCard);
        } catch (Exception e) {
            // If bindOrFinish throws, a still-shown loading dialog is dismissed. The later steps
            // still run.
            if (fragment.pwdLoadingDialog != null
                    && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.pwdLoadingDialog.dismiss();
            }
            e.printStackTrace();
        }
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one.
        new Handler().postDelayed(new SaveProfileKeyTask(this, accountName), 200);
        LoginAccountFragment.prepareAdAccount(BcrApplication.getAppInstance());
        LoginAccountFragment
                .startCacheRefresh(BcrApplication.getAppInstance());
    }
}
