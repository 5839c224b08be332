/*
 * Default login result listener for the fragment. Failure shows a login_fail toast. Success, while
 * the activity is alive, reads the current account's email and starts the bind-account check. It
 * then schedules a profile key lookup 200 ms later and checks for VIP status not yet inherited.
 */
package com.pelrofen.camcard.capture;

import android.os.Handler;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.log.LogAgent2;

class LoginResultHandler implements LoginAccountFragment.LoginResultListener {
    final LoginAccountFragment loginFragment;

    LoginResultHandler(LoginAccountFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onLoginFailed() {
        // Any exception while building or showing the toast is printed and swallowed.
        try {
            if (this.loginFragment.getActivity() != null && !this.loginFragment.getActivity().isFinishing()) {
                // The toast is shown only while the host activity is alive.
                Toast.makeText(this.loginFragment.getActivity(), this.loginFragment.getActivity().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginSucceeded() {
        if (this.loginFragment.getActivity() != null && !this.loginFragment.getActivity().isFinishing()) {
            // The email is read once and used for both the binding check and the delayed profile
            // key task.
            String accountName = ((BcrApplication) this.loginFragment.getActivity().getApplication()).getCurrentAccount().getEmail();
            LogAgent2.logAction(101210);
            try {
                LoginAccountFragment.verifyBindAccount(accountName, this.loginFragment, this.loginFragment.loginDialog, LoginAccountFragment.loginFrom, this.loginFragment.shareMyCard);
            } catch (Exception e) {
                if (this.loginFragment.loginDialog != null && this.loginFragment.getActivity() != null && !this.loginFragment.getActivity().isFinishing()) {
                    this.loginFragment.loginDialog.dismiss();
                }
                e.printStackTrace();
            }
            // A no-argument Handler uses the calling thread's looper, which must exist. This step
            // runs even when the binding check threw above.
            new Handler().postDelayed(new ProfileKeyTask(this, accountName),200L);
            LoginAccountFragment.checkUninheritedVip(BcrApplication.getAppInstance());
        }
    }
}
