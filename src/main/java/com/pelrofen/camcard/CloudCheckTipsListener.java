package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * OK of the cloud check notice: the notice counts as read, the check is committed with the card,
 * and the save runs again.
 */
class CloudCheckTipsListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;
    final SharedPreferences pref;

    CloudCheckTipsListener(EditContactActivity2 activity, SharedPreferences pref) {
        this.activity = activity;
        this.pref = pref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        pref.edit().putBoolean("KEY_IS_CCHECK_TIPS_READ", true)
                .putBoolean("key_commit_cloud_check", true)
                .putBoolean("KEY_IS_CCHECK_CARDHOLDER_TIPS_READ", true).commit();
        activity.saveContact();
    }
}
