/*
 * Dialog button listener that opens the report-log screen. It prefills that screen's comment extra
 * with a support message formatted with the account held by the bind-email task.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ReportLogActivity;

class ContactSupportClickListener implements DialogInterface.OnClickListener {
    final VerifyCodeLoginActivity.BindEmailTask dialogInfo;
    ContactSupportClickListener(VerifyCodeLoginActivity.BindEmailTask bet) {
        dialogInfo = bet;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(dialogInfo.activity, ReportLogActivity.class);
        // The account string is passed as the format argument of the message resource.
        i.putExtra("extra_contact_support_comment_text",
                dialogInfo.activity.getString(R.string.cc_base_1_6_contact_customer_msg, dialogInfo.account));
        dialogInfo.activity.startActivity(i);
    }
}
