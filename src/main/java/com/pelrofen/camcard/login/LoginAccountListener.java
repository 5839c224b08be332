/*
 * Receives the outcome of a login started for the check-account task and updates the owning login
 * fragment. A failure only closes the loading dialog. A success logs analytics, then either
 * finishes the activity, when the login came from a pre-operation dialog, or hands off to
 * LoginHelper.finishLoginFlow with the current user id.
 */
package com.pelrofen.camcard.login;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.log.LogAgent2;

class LoginAccountListener implements LoginAccountFragment.LoginResultListener {

    final LoginFragment.CheckAccountTask owner;
    LoginAccountListener(LoginFragment.CheckAccountTask owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginFailed() {
        // The dialog is dismissed only if it exists and the activity is attached and not
        // finishing.
        if (this.owner.fragment.nextLoadingDialog != null
                && this.owner.fragment.getActivity() != null && !this.owner.fragment.getActivity().isFinishing()) {
            this.owner.fragment.nextLoadingDialog.dismiss();
        }
    }

    @Override
    public void onLoginSucceeded() {
        // Logged before the activity check, so it is recorded even when the screen is already
        // gone; the label separates verify-code logins from other logins.
        LogAgent2.logAction(101005, this.owner.fragment.verifyCodeLogin ? "verify" : "others");
        if (this.owner.fragment.getActivity() == null || this.owner.fragment.getActivity().isFinishing()) {
            return;
        }
        LogAgent2.logEvent(101210);
        try {
            // A login opened from a pre-operation dialog returns straight to its caller by
            // finishing the activity, skipping the rest of the login flow.
            if (this.owner.fragment.fromPreOperationDialog) {
                if ((this.owner.fragment.nextLoadingDialog != null)
                        && this.owner.fragment.getActivity() != null && !this.owner.fragment.getActivity().isFinishing()) {
                    this.owner.fragment.nextLoadingDialog.dismiss();
                }
                this.owner.fragment.getActivity().finish();
                return;
            }
            // The user id is read from the application, and the loading dialog, the login source
            // and the share-card flag are passed along.
            LoginHelper.finishLoginFlow(
                    ((BcrApplication) this.owner.fragment.getActivity().getApplication()).getCurrentUserId(),
                    this.owner.fragment,
                    this.owner.fragment.nextLoadingDialog,
                    LoginHelper.loginFrom,
                    this.owner.fragment.needShareMyCard);
        } catch (Exception e) {
            // Any exception from the flow closes the loading dialog so it does not stay on screen,
            // and the exception is then printed.
            if ((this.owner.fragment.nextLoadingDialog != null)
                    && this.owner.fragment.getActivity() != null && !this.owner.fragment.getActivity().isFinishing()) {
                this.owner.fragment.nextLoadingDialog.dismiss();
            }
            e.printStackTrace();
        }
    }
}
