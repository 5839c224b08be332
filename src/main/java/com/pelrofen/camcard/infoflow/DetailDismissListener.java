/*
 * Clears the detail activity's dialogShown flag whenever the dialog goes away, whether by a
 * button, back or cancel.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

class DetailDismissListener implements DialogInterface.OnDismissListener{
	
	final InfoFlowDetailInfoActivity activity;
	DetailDismissListener(InfoFlowDetailInfoActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
	  activity.dialogShown = false;
	}
}
