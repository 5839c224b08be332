package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class FinishContactListener implements DialogInterface.OnClickListener {
	
	final EditCardContactActivity activity;
	
	FinishContactListener(EditCardContactActivity editcardcontactactivity) {
		activity = editcardcontactactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		activity.finish();
	}
}
