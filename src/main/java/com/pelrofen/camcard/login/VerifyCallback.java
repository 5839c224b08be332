/*
 * Turns the code-check result into the next step: 0 opens the reset-password page with the
 * account, type 19 and the verify token, 107 marks the code as wrong, and any other value shows a
 * network-error toast.
 */
package com.pelrofen.camcard.login;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.sync.AccountTasks;

/**
 * Handles the code check of the mail find-password flow (type 19): a right code goes on to the new
 * password.
 */
class VerifyCallback implements AccountTasks.ResultCallback {
    private final VerifyFragment fragment;

    VerifyCallback(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Integer result, Object data) {
        // With the activity gone the result is ignored.
        if (Util.isActivityFinished(fragment.getActivity())) {
            return;
        }
        if (result == 0) {
            // Without data the token already on the fragment is passed on.
            if (data != null) {
                fragment.verifyToken = data.toString();
            }
            ((LoginActivity) fragment.getActivity()).showResetPasswordFragment(fragment.account, 19,
                    fragment.verifyToken);
        } else if (result == 107) {
            VerifyFragment.showCodeError(fragment);
        } else {
            Toast.makeText(fragment.getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
        }
    }
}
