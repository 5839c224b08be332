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
	 * Runs only on confirm. A null item does nothing; a row waiting for agreement (status 4) is
	 * agreed, a recommendation (status 1) is sent a request, any other status only logs.
	 */
	@Override
	public void onConfirm() {
		if (item != null) {
			LogAgent2.logAction(100747);
			if (item.status == 4) {
				clickListener.activity.agreeExchange(item);
			} else if (item.status == 1) {
				clickListener.activity.sendExchangeRequest(item);
			}
		}
	}
}
