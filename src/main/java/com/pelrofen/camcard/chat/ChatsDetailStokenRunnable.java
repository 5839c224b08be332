/*
 * Carries a send result token so that MessageSendTask.onSendResult runs with it on whatever thread
 * this runnable is posted to.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.tianshu.imhttp.Stoken;

class ChatsDetailStokenRunnable implements Runnable {
	final ChatsDetailFragment.MessageSendTask owner;
	final Stoken token;

	ChatsDetailStokenRunnable(ChatsDetailFragment.MessageSendTask owner, Stoken token) {
		this.owner = owner;
		this.token = token;
	}

	@Override
	public void run() {
		owner.onSendResult(token);
	}
}
