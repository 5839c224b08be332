package com.pelrofen.camcard.login;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.sync.AccountTasks;

/**
 * The mail of the find-password screen was checked: a registered one (0, with the reset token in
 * the result) goes on to the code screen of the mail flow (19).
 */
class EmailCheckCallback implements AccountTasks.ResultCallback {
    private final FindPasswordFragment fragment;

    EmailCheckCallback(FindPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Integer result, Object token) {
        if (Util.isActivityFinished(fragment.getActivity())) {
            return;
        }
        if (result == 0) {
            ((LoginActivity) fragment.getActivity()).showVerifyFragmentWithToken((String) token,
                    fragment.loginAccount, null, 19);
        } else if (result == 201) {
            Toast.makeText(fragment.getActivity(), R.string.c_globat_email_not_reg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.sending_email_fail, Toast.LENGTH_LONG).show();
        }
    }
}
