package com.pelrofen.camcard.chat;

class ChatsDetailProgressRunnable implements Runnable {
	final ChatsDetailFragment.MessageSendTask owner;
	final int percent;

	ChatsDetailProgressRunnable(ChatsDetailFragment.MessageSendTask owner, int percent) {
		this.owner = owner;
		this.percent = percent;
	}

	@Override
	public void run() {
		// Progress updates only for type-1 messages with a stored row (non-negative record id).
		if (owner.type == 1
				&& owner.recordId >= 0) {
			owner.fragment.messageAdapter.updateImageProgress(owner.recordId,
					percent);
		}
	}
}
