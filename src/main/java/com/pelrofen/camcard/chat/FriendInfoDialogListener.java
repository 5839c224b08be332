/*
 * Clears the friend fragment's chat history for its current sessionId when the attached dialog
 * button is clicked, passing null as the last argument; the button index is ignored.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.ChatHelper;

class FriendInfoDialogListener implements DialogInterface.OnClickListener {
	final FriendInfoFragment friendFragment;
	
	FriendInfoDialogListener(FriendInfoFragment friendFragment) {
		this.friendFragment = friendFragment;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		ChatHelper.clearChatHistory(this.friendFragment.getActivity(), this.friendFragment.sessionId, null);
	}
}
