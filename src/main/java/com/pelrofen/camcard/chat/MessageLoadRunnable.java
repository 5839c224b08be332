package com.pelrofen.camcard.chat;

/**
 * Loads the older messages once the list reaches its first row: the message loader starts again
 * on the main thread, as a pull-down does.
 */
class MessageLoadRunnable implements Runnable {
	final ChatsDetailFragment fragment;

	MessageLoadRunnable(ChatsDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (fragment.getActivity() == null) {
					return;
				}
				fragment.scrollPending = true;
				fragment.initSessionLoader();
			}
		});
	}
}
