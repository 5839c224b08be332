/*
 * Starts a GroupHeadUtil simple sync, using the chat fragment's activity, when the dialog button
 * it is attached to is clicked; the button index is ignored.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;

class ChatsDetailClearListener implements DialogInterface.OnClickListener {
	
	final ChatsDetailFragment chatsFragment;

	ChatsDetailClearListener(ChatsDetailFragment chatsFragment) {
		this.chatsFragment = chatsFragment;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		GroupHeadUtil.startSyncSimple(this.chatsFragment.getActivity());
	}

}
