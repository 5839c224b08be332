/*
 * Dialog button handler that starts account registration from the held main activity, whichever
 * button was pressed.
 */
package com.pelrofen.BCRLite;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.tsapp.RegisterAccountActivity;

/**
 * "Register" on the operator-trial welcome prompt opens the account registration.
 */
class FirstPromptDialogListener implements DialogInterface.OnClickListener {
	/**
	 * The activity is both the intent's context and the activity starter.
	 */
	final MainActivity activity;

	FirstPromptDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, RegisterAccountActivity.class));
	}
}
