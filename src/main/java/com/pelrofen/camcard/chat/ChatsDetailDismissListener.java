/*
 * Resets the fragment's kickOffShown flag whenever the attached dialog is dismissed by any route,
 * so code reading the flag sees that dialog as closed.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

class ChatsDetailDismissListener implements DialogInterface.OnDismissListener {
	
	final ChatsDetailFragment chatsFragment;

	ChatsDetailDismissListener(ChatsDetailFragment chatsFragment) {
		this.chatsFragment = chatsFragment;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface paramDialogInterface) {
		this.chatsFragment.kickOffShown = false;
	}
}
