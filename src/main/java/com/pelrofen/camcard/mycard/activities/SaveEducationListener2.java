package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class SaveEducationListener2 implements DialogInterface.OnClickListener {
	
	final EditCardEducationActivity activity;
	
	SaveEducationListener2(EditCardEducationActivity editcardeducationactivity) {
		activity = editcardeducationactivity;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		activity.saveEducation();
	}
}
