/*
 * Handles the exchange task's result code. Code 0 sets the connection status to 3, but only for
 * items of type 1. Any other code shows the failure dialog unless the activity is finishing.
 */
package com.pelrofen.camcard.connections;

import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.connections.entity.ConnectionItem2;

class ChatResultListener implements CardExchangeTask.IntCallback {
	final NewCardsActivity activity;
	final ConnectionItem2 item;

	ChatResultListener(NewCardsActivity activity, ConnectionItem2 item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onResult(int res) {
		if (res == 0) {
			if (item.type == 1) {
				ConnectionUtils.updateConnectionStatus(activity, item.connectionItem.id,
						item.userId, 3);
			}
		} else {
			// The check keeps the dialog off a screen that is already closing.
			if (!activity.isFinishing()) {
				activity.showExchangeFailedDialog();
			}
		}
	}
}
