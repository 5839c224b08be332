/*
 * Dialog button handler that opens the report-log screen with a prefilled support comment. The
 * comment is built from a string resource and the activity's mobile number, using the activity
 * held by the given callback.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ReportLogActivity;

class ContactSupportListener implements DialogInterface.OnClickListener {
    final VerifyResultCallback callback;

    ContactSupportListener(VerifyResultCallback verifyResultCallback) {
        this.callback = verifyResultCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(this.callback.activity, ReportLogActivity.class);
        VerifyCodeLoginActivity verifyCodeLoginActivity = this.callback.activity;
        // The mobile number is the only format argument passed to the message resource.
        intent.putExtra("extra_contact_support_comment_text", verifyCodeLoginActivity.getString(R.string.cc_661_contact_customer_msg, new Object[]{verifyCodeLoginActivity.mMobile}));
        this.callback.activity.startActivity(intent);
    }
}
