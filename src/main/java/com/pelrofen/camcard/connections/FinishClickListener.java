package com.pelrofen.camcard.connections;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final NewCardsActivity activity;

	FinishClickListener(NewCardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every button closes the activity; which is not checked.
		activity.finish();
	}
}
