/*
 * Clears the list activity's kickoffShown flag whenever the dialog is dismissed, whether by a
 * button, back or cancel.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

class OtherInfoflowDismissListener implements DialogInterface.OnDismissListener{
	final OtherInfoflowListActivity activity;
	OtherInfoflowDismissListener(OtherInfoflowListActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
    {
		activity.kickoffShown = false;
     }
}
