/*
 * Retry button of the dialog shown when reporting a purchase failed: the same purchase is reported
 * again.
 */
package com.pelrofen.camcard.findcompany;

import android.content.DialogInterface;

import com.pelrofen.inappbilling.v3.Purchase;

/** The failed report's retry: the purchase is reported to the server again. */
class RetryPurchaseClickListener implements DialogInterface.OnClickListener {
    final PurchaseMessageHandler handler;
    final Purchase purchase;

    RetryPurchaseClickListener(PurchaseMessageHandler handler, Purchase purchase) {
        this.handler = handler;
        this.purchase = purchase;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared before uploadPurchase runs, so the retry goes through with restoring off.
        handler.activity.restoring = false;
        handler.activity.uploadPurchase(purchase);
    }
}
