/*
 * Consumes any pending purchase through the billing helper on the calling thread. It then hands
 * itself to PurchaseFlowLauncher on the UI thread, which reads the helper and purchase listener
 * kept here.
 */
package com.pelrofen.advancedaccount;

import com.pelrofen.inappbilling.v3.IabHelper;

class PurchaseResultRunnable implements java.lang.Runnable {
	final GooglePayActivity.OneTimePurchase holder;
	final IabHelper inventory;
	final IabHelper.OnIabPurchaseFinishedListener purchase;
	
	PurchaseResultRunnable(GooglePayActivity.OneTimePurchase holder, IabHelper inventory, IabHelper.OnIabPurchaseFinishedListener purchase) {
		this.holder = holder;
		this.inventory = inventory;
		this.purchase = purchase;
	}
	
	@Override
	public void run() {
		this.holder.activity.purchaseStrategy.consumePending(this.inventory);
		// Posting only after consumePending returns keeps the purchase launch after the
		// consumption.
		this.holder.activity.runOnUiThread(new PurchaseFlowLauncher(this));
	}
}
