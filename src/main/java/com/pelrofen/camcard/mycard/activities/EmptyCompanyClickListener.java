package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class EmptyCompanyClickListener implements DialogInterface.OnClickListener {
	
	EmptyCompanyClickListener(EditCardCompanyActivity editcardcompanyactivity) {}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {}
}
