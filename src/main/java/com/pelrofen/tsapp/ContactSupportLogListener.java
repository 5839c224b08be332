/*
 * Works like the plain contact-support handler, but first records trace event 101009. It then
 * opens the report-log screen with a comment formatted from a string resource and the activity's
 * current mobile number.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.log.LogAgent2;

class ContactSupportLogListener implements DialogInterface.OnClickListener {
    final VerifyResultCallback callback;

    ContactSupportLogListener(VerifyResultCallback verifyResultCallback) {
        this.callback = verifyResultCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The trace is recorded on every click, before the intent is built or started.
        LogAgent2.trace(101009);
        Intent intent = new Intent(this.callback.activity, ReportLogActivity.class);
        VerifyCodeLoginActivity verifyCodeLoginActivity = this.callback.activity;
        intent.putExtra("extra_contact_support_comment_text", verifyCodeLoginActivity.getString(R.string.cc_661_contact_customer_msg, new Object[]{verifyCodeLoginActivity.mMobile}));
        this.callback.activity.startActivity(intent);
    }
}
