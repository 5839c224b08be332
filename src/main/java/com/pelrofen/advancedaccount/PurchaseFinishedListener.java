/*
 * Receives the helper's purchase outcome. A failure sends -1 and finishes the activity. A success
 * passes the receipt and signature, together with the activity's own productId, to the session's
 * verifyPurchase, which runs on its own thread.
 */
package com.pelrofen.advancedaccount;

import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.IabResult;
import com.pelrofen.inappbilling.v3.Purchase;
import com.pelrofen.log.Logger;

import app.util.AppUtils;

class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

    final GooglePayActivity.BillingSession billingSession;

    PurchaseFinishedListener(GooglePayActivity.BillingSession billingSession) {
        this.billingSession = billingSession;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        Logger.info("GooglePayActivity", AppUtils.newBuilderOf("Purchase Vip Finished result:").append(result.getResponse())
                .append("message:").append(result.toString())
                .toString());
        // Returns before info is read, so the failure path never touches the purchase object.
        if (result.isFailure()) {
            billingSession.outer.sendResult(billingSession.outer.extraData, -1);
            billingSession.outer.finish();
            return;
        }
        Logger.info("GooglePayActivity", "Subscription success");
        Logger.info("GooglePayActivity", "onIabPurchaseFinished=" + info.toString());

        // The product id comes from the activity, not from the purchase.
        billingSession.verifyPurchase(info.getReceipt(), info.getSignature(), billingSession.outer.productId);
    }
}
