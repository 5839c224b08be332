/*
 * Opens the log report screen from the email-already-bound dialog, with a support comment
 * prefilled from a string resource that includes the activity's email.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ReportLogActivity;

class ReportLogClickListener2 implements DialogInterface.OnClickListener {
    final CheckBindEmailHandler handler;

    ReportLogClickListener2(CheckBindEmailHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(handler.activity, ReportLogActivity.class);
        CheckBindEmailAccountActivity activity = handler.activity;
        // The email is read when the button is clicked, so the comment uses the activity's value
        // at that moment.
        String message = activity.getString(R.string.cc_base_1_6_contact_customer_msg, activity.email);
        i.putExtra("extra_contact_support_comment_text", message);
        handler.activity.startActivity(i);
    }
}
