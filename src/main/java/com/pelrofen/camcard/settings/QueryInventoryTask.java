/*
 * Runs a one-time check of existing in-app purchases for the owner of the given handler, and then
 * signals that owner's handler. The check runs only when a billing client exists, purchasing is
 * true and fetched is still false. For every product in owner.products whose id equals the id read
 * from a returned purchase, it builds params from that purchase and passes them to the billing
 * client with a PurchaseAckListener. Message 2 is sent to the handler on every call; when the
 * check runs, pending message 1 is also removed.
 */
package com.pelrofen.camcard.settings;

import com.android.billingclient.api.Purchase;
import com.pelrofen.camcard.Util;

import java.util.ArrayList;
import java.util.List;

class QueryInventoryTask implements Runnable {

    /** The handler that owns this task. */
    final CloudSettingMessageHandler delegate;

    /**
     * Instantiates a new query inventory task.
     * 
     * @param receiver the receiver
     */
    QueryInventoryTask(final CloudSettingMessageHandler receiver) {
        super();
        delegate = receiver;
    }

    @Override
    public void run() {
        // Logs the three values that decide whether the query below runs.
        Util.logInfo("CloudSettingDelegate", "mIsQueryInventory=" 
                + delegate.owner.fetched + " mBuySupport=" + delegate.owner.purchasing
                + " mBillingItem+" + delegate.owner.products.size());
        if (delegate.owner.billingClient != null && delegate.owner.purchasing
                && !delegate.owner.fetched) {
            try {
                // Because the flag is set before the query, a query that throws is not retried on
                // a later run either.
                delegate.owner.fetched = true; // 只去请求一次
                List<Purchase> mPurchaseItem = delegate.owner.billingClient.b("inapp").a();

                final List<String> productIds = new ArrayList<String>();
                for (int i = 0; i < delegate.owner.products.size(); i++) {
                    Util.d("CloudSettingDelegate",
                            "mBillingItem.get(i).productId="
                                    + delegate.owner.products.get(i).productId);
                    String goodID = delegate.owner.products.get(i).productId;
                    productIds.add(goodID);

                    // Each product id is compared with every purchase, so all matching purchases
                    // for a product get params built and passed on.
                    for (int j = 0; j < mPurchaseItem.size(); j++) {
                        if (goodID.equals(mPurchaseItem.get(j).g())) {
                            Purchase purchase = mPurchaseItem.get(j);
                            Util.d("CloudSettingDelegate", "purchase=" + purchase);

                            // The billing client is checked again before each use inside the loop.
                            if (purchase != null && delegate.owner.billingClient != null) {
                                com.android.billingclient.api.i.a_2 paramsBuilder = com.android.billingclient.api.i
                                        .b();
                                paramsBuilder.a(purchase.e());
                                com.android.billingclient.api.i params = paramsBuilder
                                        .a();

                                PurchaseAckListener listener = new PurchaseAckListener(QueryInventoryTask.this);

                                delegate.owner.billingClient
                                        .a(params, listener);

                            }
                        }
                    }
                }

                // Message 1 is removed and message 2 sent on both the success path and the catch
                // path below.
                delegate.owner.handler.removeMessages(1);
                delegate.owner.handler.sendEmptyMessage(2);
                Util.d("CloudSettingDelegate", "IABHelper Setup Finished");
            } catch (Exception e) {
                delegate.owner.handler.removeMessages(1);
                delegate.owner.handler.sendEmptyMessage(2);
                Util.logError("CloudSettingDelegate", "consume sku", e);
                Util.d("CloudSettingDelegate", "IABHelper Setup Finished");
            }
        }
        // Sent even when the guard above was false, so the handler gets message 2 on every run.
        delegate.owner.handler.sendEmptyMessage(2);
    }

}
