/*
 * Receives the outcome of requesting a fresh verify token. While the activity is alive it restarts
 * the resend countdown whatever the result, stores the new token on success, and otherwise shows a
 * network error toast.
 */
package com.pelrofen.camcard.login;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.sync.AccountTasks;

class TokenCallback implements AccountTasks.ResultCallback {
    private final VerifyFragment fragment;

    TokenCallback(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Integer result, Object data) {
        try {
            if (!Util.isActivityFinished(fragment.getActivity())) {
                fragment.startCountdown();
                if (result == 0) {
                    TianShuAPI.SendVcodeResult verifyResult = (TianShuAPI.SendVcodeResult) data;
                    fragment.verifyToken = verifyResult.verifyToken;
                } else {
                    Util.showToast(fragment.getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
