/*
 * Handles the automatic login after a new mobile account is registered; it never touches a
 * progress dialog. On success it finishes the activity, finishes it with RESULT_OK, or starts
 * quick card creation, depending on LoginActivity flags. Login failure and any exception during
 * routing are ignored.
 */
package com.pelrofen.camcard.login;

import android.app.Activity;

import com.pelrofen.camcard.capture.LoginAccountFragment;

class ResetPasswordLoginCallback implements LoginAccountFragment.LoginResultListener {
    final SetPasswordFragment.PhoneResetPasswordTask task;

    ResetPasswordLoginCallback(SetPasswordFragment.PhoneResetPasswordTask phoneResetPasswordTaskArg) {
        task = phoneResetPasswordTaskArg;
    }

    @Override
    public void onLoginSucceeded() {
        try {
            if (((LoginActivity) task.fragment.getActivity()).mIsFromPreOperationDialog) {
                task.fragment.getActivity().finish();
            } else if (!((LoginActivity) task.fragment.getActivity()).mNeedComplete) {
                task.fragment.getActivity().setResult(Activity.RESULT_OK);
                task.fragment.getActivity().finish();
            } else {
                // Reached only when the host did not come from the pre-operation dialog and still
                // needs completing.
                LoginAccountFragment.startFastCreateMyCard(
                        task.fragment.getActivity(),
                        ((LoginActivity) task.fragment.getActivity()).mIsOauthLogin,
                        false);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onLoginFailed() {
    }
}
