/*
 * Dialog button handler that saves the education edit activity's pending changes by calling its
 * saveEducation method.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class SaveEducationListener2 implements DialogInterface.OnClickListener {
	
	final EditCardEducationActivity activity;
	
	SaveEducationListener2(EditCardEducationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveEducation();
	}
}
