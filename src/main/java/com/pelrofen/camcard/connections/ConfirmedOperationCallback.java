package com.pelrofen.camcard.connections;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.connections.entity.ConnectionItem2;
import com.pelrofen.log.LogAgent2;

class ConfirmedOperationCallback implements PreOperationDialogFragment.ResultListener {
	final CardItemClickListener clickListener;
	final ConnectionItem2 item;

	ConfirmedOperationCallback(CardItemClickListener clickListener, ConnectionItem2 item) {
		this.clickListener = clickListener;
		this.item = item;
	}

	@Override
	public void onCancel() {

	}

	/**
	 * Runs only on confirm. A null item does nothing, and an actionType other than 4 or 1 only
	 * logs the action.
	 */
	@Override
	public void onConfirm() {
		if (item != null) {
			LogAgent2.logAction(100747);
			if (item.actionType == 4) {
				clickListener.activity.gotoChat(item);
			} else if (item.actionType == 1) {
				clickListener.activity.gotoNineGridPage(item);
			}
		}
	}
}
