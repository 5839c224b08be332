package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class FinishEducationListener implements DialogInterface.OnClickListener {
	
	final EditCardEducationActivity activity;
	
	FinishEducationListener(EditCardEducationActivity editcardeducationactivity) {
		activity = editcardeducationactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		activity.finish();
	}
}
