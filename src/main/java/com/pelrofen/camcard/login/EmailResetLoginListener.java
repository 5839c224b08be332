/*
 * Handles the result of the automatic login that follows a successful email password reset, using
 * the reset task to reach its progress dialog and host fragment. On success it does one of three
 * things, chosen by two LoginActivity flags: it finishes the activity, it finishes it with
 * RESULT_OK, or it hands over to account-bind verification. On failure it only dismisses the
 * dialog.
 */
package com.pelrofen.camcard.login;

import android.app.Activity;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.LoginAccountFragment;

class EmailResetLoginListener implements LoginAccountFragment.LoginResultListener {
    final SetPasswordFragment.EmailResetPasswordTask task;

    EmailResetLoginListener(SetPasswordFragment.EmailResetPasswordTask emailResetPasswordTaskArg) {
        task = emailResetPasswordTaskArg;
    }

    @Override
    public void onLoginFailed() {
        if (task.progressDialog != null && task.progressDialog.isShowing()) {
            task.progressDialog.dismiss();
        }
    }

    @Override
    public void onLoginSucceeded() {
        try {
            // The cast requires the host to be a LoginActivity. A different host, or a detached
            // fragment with a null activity, throws and ends up in the catch below.
            if (((LoginActivity) task.fragment.getActivity()).mIsFromPreOperationDialog) {
                if (task.progressDialog != null && task.progressDialog.isShowing()) {
                    task.progressDialog.dismiss();
                }
                task.fragment.getActivity().finish();
            } else if (!((LoginActivity) task.fragment.getActivity()).mNeedComplete) {
                task.fragment.getActivity().setResult(Activity.RESULT_OK);
                task.fragment.getActivity().finish();
            } else {
                // In this branch the progress dialog is passed on undismissed, together with the
                // current user id.
                LoginAccountFragment.verifyBindAccount(
                        BcrApplication.getAppInstance().getCurrentUserId(),
                        task.fragment.getActivity(),
                        task.progressDialog,
                        Activity.RESULT_OK,
                        ((LoginActivity) task.fragment.getActivity()).mIsOauthLogin);
            }

        } catch (Exception e) {
            // On any exception, the dialog is closed and the activity is finished if one is still
            // attached, so the flow does not stop on the password screen.
            if (task.progressDialog != null && task.progressDialog.isShowing()) {
                task.progressDialog.dismiss();
            }
            Activity activity = task.fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
            e.printStackTrace();
        }
    }
}
