/*
 * Dialog button handler that closes the education edit activity directly, without running
 * saveEducation.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class FinishEducationListener implements DialogInterface.OnClickListener {
	
	final EditCardEducationActivity activity;
	
	FinishEducationListener(EditCardEducationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		activity.finish();
	}
}
