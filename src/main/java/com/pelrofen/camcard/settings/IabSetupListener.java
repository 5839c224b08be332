/*
 * Handles the end of the helper's setup for a CloudSettingDelegate. On success it sets mSetupDone.
 * When mIsBuying is false and there is at least one product, it queries the inventory once and
 * looks up an owned purchase for each product id. Each purchase found is consumed in English areas
 * or passed to handlePurchaseResult elsewhere. After that query, and also on setup failure,
 * pending handler message 1 is removed and message 2 is sent; on failure, mSetupDone is also set
 * back to false.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.IabResult;
import com.pelrofen.inappbilling.v3.Inventory;
import com.pelrofen.inappbilling.v3.Purchase;

import app.cloud.RegionHelper;

class IabSetupListener implements IabHelper.OnIabSetupFinishedListener {
    @Override
    public void onIabSetupFinished(IabResult result) {
        Util.info("CloudSettingDelegate", "onIabSetupFinished=" + result.getResponse() + "  " + result.getMessage());
        if (!result.isFailure()) {
            delegate.mSetupDone = true;
            Util.info("CloudSettingDelegate", "mIsQueryInventory111=" + delegate.mIsBuying + " mBuySupport=" + delegate.mSetupDone + " mBillingItem+" + delegate.mProducts.size());
            if (!delegate.mIsBuying && delegate.mProducts.size() > 0) {
                try {
                    // mIsBuying is set to true before querying, and this listener never sets it
                    // back, so any later call of it skips the query.
                    delegate.mIsBuying = true;
                    Inventory inv = delegate.mHelper.queryInventory(true, null);
                    for (int i = 0; i < delegate.mProducts.size(); i++) {
                        Util.d("CloudSettingDelegate", "mBillingItem.get(i).productId=" + delegate.mProducts.get(i).productId);
                        Purchase checkPurchase = inv.getPurchase(delegate.mProducts.get(i).productId);
                        Util.d("CloudSettingDelegate", "purchase=" + checkPurchase);
                        if (checkPurchase != null) {
                            if (RegionHelper.isEnglishArea()) {
                                if (delegate.mHelper != null) {
                                    delegate.mHelper.consume(checkPurchase);
                                }
                            } else {
                                delegate.handlePurchaseResult(checkPurchase);
                            }
                        }
                    }
                    // Removing pending message 1 before sending message 2 keeps an already queued
                    // message 1 from being handled after message 2.
                    delegate.mHandler.removeMessages(1);
                    delegate.mHandler.sendEmptyMessage(2);
                    Util.d("CloudSettingDelegate", "IABHelper Setup Finished");
                    return;
                } catch (Exception e) {
                    delegate.mHandler.removeMessages(1);
                    delegate.mHandler.sendEmptyMessage(2);
                    Util.error("CloudSettingDelegate", "consume sku", e);
                    Util.d("CloudSettingDelegate", "IABHelper Setup Finished");
                    return;
                }
            }
            // Setup succeeded, but either a query has already started or there are no products, so
            // this returns without touching the handler.
            return;
        }
        delegate.mHandler.removeMessages(1);
        delegate.mHandler.sendEmptyMessage(2);
        Util.d("CloudSettingDelegate", "IABHelper Setup Failed");
        delegate.mSetupDone = false;
    }

    final CloudSettingDelegate delegate;

    IabSetupListener(CloudSettingDelegate delegate) {
        this.delegate = delegate;
    }
}
