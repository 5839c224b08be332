/*
 * Runnable that reports a finished third-party bind. It shows a short toast naming the third party
 * and the account, refreshes the activity's account list, and then clears the activity's
 * bindFinished flag.
 */
package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class BindSuccessToast implements Runnable {
    @Override
    public void run() {
        Toast.makeText(activity, String.format(activity.getString(R.string.cc_third_binded_successfully_toast_tips), thirdPartyName, accountName), Toast.LENGTH_SHORT).show();
        activity.refreshAccountList();
        if (activity.bindFinished) {
            activity.bindFinished = false;
        }
    }

    final AccountBoxActivity activity;
    final String accountName;
    final String thirdPartyName;

    /**
     * tagString becomes thirdPartyName and stringExtra becomes accountName, which is the order the
     * toast's format string uses them in.
     */
    BindSuccessToast(AccountBoxActivity activity, String tagString, String stringExtra) {
        this.activity = activity;
        this.thirdPartyName = tagString;
        this.accountName = stringExtra;
    }
}
