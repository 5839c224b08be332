/*
 * Dialog button handler that resubmits the failed PaymentVerifyTask's receipt, signature, sku and
 * property, unchanged, through purchaseProduct.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

class RetryPurchaseDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.task.delegate.purchaseProduct(task.task.receipt, task.task.sign, task.task.sku, task.task.property);
    }

    final PurchaseResultTask task;

    RetryPurchaseDialogListener(PurchaseResultTask task) {
        this.task = task;
    }
}
