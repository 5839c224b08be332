/*
 * Handles the result of the reset-password code check. A returned token is kept on the fragment,
 * success opens the reset-password screen with verify type 20, and codes 107, 102 and 211 each
 * give their own feedback; any other code is ignored.
 */
package com.pelrofen.camcard.login;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.sync.task.VerifyCodeListener;

class ResendCallback implements VerifyCodeListener {

    private final VerifyFragment fragment;

    ResendCallback(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int result, String verifyToken) {
        // The token replaces the fragment's token even when the result is an error.
        if (verifyToken != null) {
            fragment.verifyToken = verifyToken;
        }
        if (result == 0) {
            if (!Util.isActivityFinished(fragment.getActivity())) {
                ((LoginActivity) fragment.getActivity()).showResetPasswordFragment(fragment.account,
                        20, fragment.verifyToken);
            }

        } else if (result == 107) {
            VerifyFragment.showCodeError(fragment);
        } else if (result == 102) {
            Util.showToast(fragment.getActivity(), R.string.c_msg_error_phone, Toast.LENGTH_LONG);
        } else if (result == 211) {
            Util.showToast(fragment.getActivity(), R.string.c_msg_send_sms_error_211, Toast.LENGTH_LONG);
        }
    }
}
