/*
 * Finishes the forgot-password lookup. A found account opens LoginActivity straight at password
 * setting, and an empty result shows a not-registered toast.
 */
package com.pelrofen.camcard.login.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.login.LoginActivity;

final class ResetPasswordRunnable implements Runnable {

    final ResetPasswordCallback callback;
    final String account;

    ResetPasswordRunnable(ResetPasswordCallback callback, String account) {
        this.callback = callback;
        this.account = account;
    }

    @Override
    public void run() {
        boolean hasAccount = !TextUtils.isEmpty(account);
        if (hasAccount) {
            Context context = callback.fragment.getActivity();
            GuideLoginActivity activity = (GuideLoginActivity) context;
            // This local shadows the field. The lookup result only picks the branch, while the
            // intent carries the account typed into the email field, together with the fragment's
            // country code and PASSWORD_TYPE 0.
            String account = callback.account;
            String countryCode = callback.fragment.countryCode;

            Intent intent = new Intent(activity, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("LOGIN_ACCOUNT", account);
            bundle.putString("LOGIN_ISO", countryCode);
            bundle.putInt("PASSWORD_TYPE", 0);
            intent.putExtras(bundle);
            intent.putExtra("DIRECT_TO_SET_PASSWORD", true);
            // The cast requires the host activity to be a GuideLoginActivity.
            activity.startActivity(intent);

        } else {
            Util.showToast(callback.fragment.getActivity(), 1,
                    callback.fragment.getString(R.string.c_globat_email_not_reg));
        }
    }
}
