/*
 * Dialog button handler on the detail screen that starts GroupHeadUtil's simple sync with the
 * activity, whichever button was pressed.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;

class DetailChatClickListener implements DialogInterface.OnClickListener{

	final InfoFlowDetailInfoActivity activity;
	
	DetailChatClickListener(InfoFlowDetailInfoActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which){ 
		GroupHeadUtil.startSyncSimple(activity);
	}
}
