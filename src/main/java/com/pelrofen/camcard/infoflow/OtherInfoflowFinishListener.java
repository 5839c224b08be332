/*
 * Dialog button handler that finishes the other user's post list activity, whichever button was
 * pressed.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

class OtherInfoflowFinishListener implements DialogInterface.OnClickListener{
	final OtherInfoflowListActivity activity;
	OtherInfoflowFinishListener(OtherInfoflowListActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which){ 
		activity.finish();
	}
}
