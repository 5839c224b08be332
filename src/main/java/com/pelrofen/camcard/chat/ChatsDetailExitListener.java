/*
 * Finishes the chat fragment's host activity when the attached dialog button is clicked, whichever
 * button it is. This requires the fragment to still be attached at click time.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

class ChatsDetailExitListener implements DialogInterface.OnClickListener {
	
	final ChatsDetailFragment chatsFragment;

	ChatsDetailExitListener(ChatsDetailFragment chatsFragment) {
		this.chatsFragment = chatsFragment;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.chatsFragment.getActivity().finish();
	}
}
