/*
 * Dialog button handler on the other user's post list that starts GroupHeadUtil's simple sync with
 * that activity, whichever button was pressed.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;

class OtherInfoflowChatClickListener implements DialogInterface.OnClickListener{
	final OtherInfoflowListActivity activity;
	OtherInfoflowChatClickListener(OtherInfoflowListActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which){ 
		GroupHeadUtil.startSyncSimple(activity);
	}
}
