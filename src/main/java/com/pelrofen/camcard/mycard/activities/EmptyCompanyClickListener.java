/*
 * Dialog button handler that performs no action; the activity argument is not kept.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class EmptyCompanyClickListener implements DialogInterface.OnClickListener {
	
	EmptyCompanyClickListener(EditCardCompanyActivity activity) {}

	@Override
	public void onClick(DialogInterface dialog, int i) {}
}
