/*
 * Dialog button handler that closes the detail activity, whichever button was pressed, without
 * touching the dialog itself.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

class DetailFinishClickListener implements DialogInterface.OnClickListener{
	
	final InfoFlowDetailInfoActivity activity;
	
	DetailFinishClickListener(InfoFlowDetailInfoActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which){
		activity.finish();
	}
}
