/*
 * Result handler that logs the activity's current edit flag. It clears the flag when the result
 * object is null or its string form is empty. A non-empty result leaves the flag as it was, and
 * the status number is not read.
 */
package com.pelrofen.tsapp;

import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.sync.AccountTasks;

class EditSmsCallback implements AccountTasks.ResultCallback {
    final VerifyCodeLoginActivity activity;

    EditSmsCallback(VerifyCodeLoginActivity verifyCodeLoginActivity) {
        this.activity = verifyCodeLoginActivity;
    }

    @Override
    public void onResult(Integer num, Object obj) {
        StringBuilder sb = new StringBuilder();
        sb.append("mIsEditSMS = ");
        sb.append(this.activity.mIsEditSMS);
        Util.d("VerifyCodeActivity", sb.toString());
        if (obj != null && TextUtils.isEmpty(obj.toString())) {
            this.activity.mIsEditSMS = false;
        } else if (obj == null) {
            this.activity.mIsEditSMS = false;
        }
    }
}
