/*
 * Handles the result of a card-exchange action on the short-card screen.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

import com.pelrofen.camcard.chat.image.CardExchangeTask;

class ShortCardActionCallback implements CardExchangeTask.IntCallback {
	final ShortCardActivity2 activity;

	ShortCardActionCallback(ShortCardActivity2 owner) {
		this.activity = owner;
	}

	@Override
	public void onResult(int ret) {
		// A result of 0 hides the black tip and the button and blocks the stored contact, if there
		// is one. Any other result re-enables and refreshes the button, unless the activity is
		// finishing.
		if (ret == 0) {
			activity.blackTipView.setVisibility(View.GONE);
			activity.blackButton.setVisibility(View.GONE);
			if (activity.contact != null) {
				activity.blockContact(activity.contact.id, true);
			}
		} else if (!activity.isFinishing()) {
			activity.blackButton.setEnabled(true);
			activity.updateBlackButton();
		}
	}
}
