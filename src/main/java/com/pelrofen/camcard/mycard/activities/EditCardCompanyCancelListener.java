/*
 * Dialog button listener that only cancels the dialog; the activity passed to its constructor is
 * not kept.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class EditCardCompanyCancelListener implements DialogInterface.OnClickListener {

	EditCardCompanyCancelListener(EditCardCompanyActivity aThis) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
