/*
 * Dialog button listener that starts a simple group-head sync through GroupHeadUtil, whichever
 * button it is attached to.
 */
package com.pelrofen.camcard.connections;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;

class ConfirmClickListener2 implements DialogInterface.OnClickListener {
	final NewCardsActivity activity;

	ConfirmClickListener2(NewCardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GroupHeadUtil.startSyncSimple(activity);
	}
}
