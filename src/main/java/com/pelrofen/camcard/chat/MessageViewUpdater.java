/*
 * Delivers a loaded message to its view only if the view's holder tag still equals the task's key.
 * A recycled view now showing another row is left alone.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.BCRLite.R;

class MessageViewUpdater implements Runnable {
	final ChatMessageLoader.LoadTask holder;
	final ChatMessageLoader.MessageViewData item;

	MessageViewUpdater(ChatMessageLoader chatMessageLoader, ChatMessageLoader.LoadTask loadTask,
			ChatMessageLoader.MessageViewData guestIM2) {
		this.holder = loadTask;
		this.item = guestIM2;
	}

	public void run() {
		if (this.holder.view.getTag(R.id.messageViewholder_id).equals(this.holder.key)) {
			ChatMessageLoader.MessageCallback callback = this.holder.callback;
			((NotificationMessageCallback) callback).onMessageLoaded(holder.view, item);
		}
	}
}
