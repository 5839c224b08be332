package com.pelrofen.camcard.login;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.camcard.Util;

/**
 * UI steps of the find-password screen. 22 ends a code request: arg1 1 means the code was sent to
 * the account in obj, so the code screen opens; any other arg1 only closes the progress dialog.
 */
class FindPasswordHandler extends Handler {
    private final FindPasswordFragment fragment;

    FindPasswordHandler(FindPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 22 || Util.isActivityFinished(fragment.getActivity())) {
            return;
        }
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (msg.arg1 == 1) {
            ((LoginActivity) fragment.getActivity()).showVerifyFragmentByIso((String) msg.obj, fragment.loginIso, 20);
        }
    }
}
