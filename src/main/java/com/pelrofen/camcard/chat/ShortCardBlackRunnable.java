/*
 * Sends a block or unblock request for the peer as a background job. On a zero result it flips the
 * activity's blacklisted flag; any other result posts the failure dialog to the UI thread.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.Stoken;

class ShortCardBlackRunnable implements Runnable {
	final ShortCardActivity2 owner;
	final boolean block;

	ShortCardBlackRunnable(ShortCardActivity2 owner, boolean block) {
		this.owner = owner;
		this.block = block;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		int result;
		try {
			// A block request sends 1 and an unblock request sends 0; the three middle fields are
			// sent as null.
			Stoken st = BlockedIMApi.updateBuddyContact(owner.peerId, null, null, null, owner.peerCid, block ? 1 : 0);
			result = st.ret;
		} catch (BaseException e) {
			e.printStackTrace();
			// The exception's code is used as the result, so any nonzero code leads to the dialog.
			result = e.getCode();
		}
		if (result == 0) {
			owner.blacklisted = !owner.blacklisted;
		} else {
			owner.runOnUiThread(new GroupChatActionFailedRunnable(this));
		}
	}
}
