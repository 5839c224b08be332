/*
 * Handles the automatic login after a phone password reset. On success it logs the two
 * LoginActivity flags, then finishes the activity, finishes it with RESULT_OK, or moves on to
 * account-bind verification with the task's progress dialog. Login failure only dismisses the
 * dialog. Any exception during routing dismisses the dialog and finishes the activity.
 */
package com.pelrofen.camcard.login;

import android.app.Activity;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;

class ResetPasswordLoginListener implements LoginAccountFragment.LoginResultListener {
    final SetPasswordFragment.PhoneResetPasswordTask task;

    ResetPasswordLoginListener(SetPasswordFragment.PhoneResetPasswordTask phoneResetPasswordTaskArg) {
        task = phoneResetPasswordTaskArg;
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
            // Both routing flags are logged before the branch so the chosen path can be traced.
            // These casts throw if the host is not a LoginActivity, which sends control to the
            // catch.
            Util.info(SetPasswordFragment.TAG, "ResetPasswordTask Login onLoginSuccess "
                    + "((LoginActivity)getActivity()).mNeedComplete "
                    + ((LoginActivity) task.fragment.getActivity()).mNeedComplete
                    + " ((LoginActivity)getActivity()).mIsFromPreOperationDialog "
                    + ((LoginActivity) task.fragment.getActivity()).mIsFromPreOperationDialog);
            // The pre-operation flag takes priority over mNeedComplete. When both are set, the
            // activity just finishes, without setting a result.
            if (((LoginActivity) task.fragment.getActivity()).mIsFromPreOperationDialog) {
                if (task.progressDialog != null && task.progressDialog.isShowing()) {
                    task.progressDialog.dismiss();
                }
                task.fragment.getActivity().finish();
            } else if (!((LoginActivity) task.fragment.getActivity()).mNeedComplete) {
                task.fragment.getActivity().setResult(Activity.RESULT_OK);
                task.fragment.getActivity().finish();
            } else {
                LoginAccountFragment.verifyBindAccount(
                        BcrApplication.getAppInstance().getCurrentUserId(),
                        task.fragment.getActivity(),
                        task.progressDialog,
                        Activity.RESULT_OK,
                        ((LoginActivity) task.fragment.getActivity()).mIsOauthLogin);
            }

        } catch (Exception e) {
            // The activity is finished only when getActivity() is non-null, so a detached fragment
            // does not throw again inside this handler.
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
