/*
 * Handles the dialog button by requesting the opposite of the current blacklisted state. It then
 * shows the blacklist toast right after that call.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class ShortCardBlockDialogListener implements DialogInterface.OnClickListener {
	final ShortCardActivity2 activity;

	ShortCardBlockDialogListener(ShortCardActivity2 owner) {
		this.activity = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setBlacklisted(!activity.blacklisted);
		Toast.makeText(activity, R.string.cc_670_black_person_toast,
				Toast.LENGTH_SHORT).show();
	}
}
