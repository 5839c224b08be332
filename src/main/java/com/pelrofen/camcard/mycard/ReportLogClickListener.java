/*
 * Dialog button handler that opens ReportLogActivity with a support comment prefilled from a
 * string resource formatted with contactText.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ReportLogActivity;

class ReportLogClickListener implements DialogInterface.OnClickListener {
	final BindNewAccountHandler owner;
	final String contactText;
	
	ReportLogClickListener(BindNewAccountHandler owner, String contactText) {
		super();
		this.owner = owner;
		this.contactText = contactText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(owner.activity, ReportLogActivity.class);
		intent.putExtra("extra_contact_support_comment_text", owner.activity
				.getString(R.string.cc_base_1_6_contact_customer_msg, contactText));
		owner.activity.startActivity(intent);
	}
}
