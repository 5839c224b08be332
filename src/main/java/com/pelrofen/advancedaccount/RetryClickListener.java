/*
 * Handles the retry button: it reruns verification with the same signed data, signature and
 * product id held by the earlier verify runnable, and each click starts another verification
 * thread.
 */
package com.pelrofen.advancedaccount;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final VipUpgradeResultRunnable runnable;

    RetryClickListener(VipUpgradeResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VipPurchaseVerifyRunnable verifyRunnable = runnable.task;
        verifyRunnable.holder.verifyPurchase(verifyRunnable.signedData,
                verifyRunnable.signature, verifyRunnable.productId);
    }

}
