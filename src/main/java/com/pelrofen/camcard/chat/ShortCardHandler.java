/*
 * Handles two messages on the short-card activity's handler.
 */
package com.pelrofen.camcard.chat;

import android.os.Handler;
import android.os.Message;

class ShortCardHandler extends android.os.Handler {
	final ShortCardActivity2 activity;

	ShortCardHandler(ShortCardActivity2 owner) {
		this.activity = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			// Message 100 refreshes the current card; obj is an optional Boolean fromWeb, and null
			// means false.
			boolean fromWeb = msg.obj == null ? false : ((Boolean) msg.obj).booleanValue();
			activity.updateCard(activity.currentCard, fromWeb);
			break;
		case 27:
			synchronized (activity.stateLock) {
				// Message 27 loads content while holding stateLock. While the activity is paused
				// it returns early, which skips super.handleMessage.
				if (activity.paused) {
					return;
				}
				activity.loadContent();
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
