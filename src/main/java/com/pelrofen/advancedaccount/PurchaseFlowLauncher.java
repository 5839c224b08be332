/*
 * Runs on the UI thread after a pending purchase has been consumed. It hides the progress dialog
 * and starts the billing purchase flow with request code 100.
 */
package com.pelrofen.advancedaccount;

import com.pelrofen.log.Logger;

class PurchaseFlowLauncher implements java.lang.Runnable {
	final PurchaseResultRunnable pending;
	
	PurchaseFlowLauncher(PurchaseResultRunnable pending) {
		this.pending = pending;
	}
	
	@Override
	public void run() {
		this.pending.holder.activity.dismissProgressDialog();
		
		try {
			this.pending.inventory.launchPurchaseFlow(this.pending.holder.activity, this.pending.holder.activity.productId, 100, this.pending.purchase, this.pending.holder.activity.buildPayloadJson());
		} catch(Exception e) {
			this.pending.holder.activity.sendResult(this.pending.holder.activity.extraData, -1);
			this.pending.holder.activity.finish();
			Logger.debug("GooglePayActivity", "launchPurchaseFlow", e);
		}
	}
}
