/*
 * Dialog button listener that clears the employed date, emptying both the activity's date text
 * view and its stored employedDate string.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class EditCardCompanyClearListener implements DialogInterface.OnClickListener {

	final EditCardCompanyActivity activity;
	
	EditCardCompanyClearListener(EditCardCompanyActivity aActivity) {
		activity = aActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.employedDateView.setText("");
		activity.employedDate = "";
	}

}
