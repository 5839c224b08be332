/*
 * Checks the billing inventory for purchases of each known product, settles any found, then
 * signals the owning screen's handler with message 2. All state lives on delegate.delegate: the
 * billing helper, the mSetupDone and mIsBuying flags, the product list and the handler. The query
 * runs only when a helper exists, setup is done and mIsBuying is not set. Otherwise message 2 is
 * sent at once and the method returns.
 */
package com.pelrofen.camcard.settings;

import app.cloud.RegionHelper;
import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.Inventory;
import com.pelrofen.inappbilling.v3.Purchase;

import java.util.List;

class CloudQueryTask implements Runnable {
    final CloudSettingCallback delegate;
    CloudQueryTask(CloudSettingCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        Util.info("CloudSettingDelegate",
                new StringBuilder().append("mIsQueryInventory=")
                        .append(delegate.delegate.mIsBuying).append(" mBuySupport=").append(delegate.delegate.mSetupDone).append(" mBillingItem+").append(delegate.delegate.mProducts.size()).toString());
        if (delegate.delegate.mHelper == null || !delegate.delegate.mSetupDone || delegate.delegate.mIsBuying) {
            delegate.delegate.mHandler.sendEmptyMessage(2);
            return;
        }
        try {
            // Set before the query, so a second run that starts meanwhile takes the early return
            // above.
            delegate.delegate.mIsBuying = true;
            Inventory publicInventory = delegate.delegate.mHelper.queryInventory(true, (List) null);
            for(int i = 0; i < delegate.delegate.mProducts.size(); ++i) {
                Util.d("CloudSettingDelegate", "mBillingItem.get(i).productId="+delegate.delegate.mProducts.get(i).productId);
                Purchase purchase = publicInventory.getPurchase(delegate.delegate.mProducts.get(i).productId);
                Util.d("CloudSettingDelegate", "purchase="+purchase);
                if (purchase != null) {
                    // In the English area a found purchase is consumed through the helper;
                    // elsewhere it goes to handlePurchaseResult instead.
                    if (RegionHelper.isEnglishArea()) {
                        if (delegate.delegate.mHelper != null) {
                            delegate.delegate.mHelper.consume(purchase);
                        }
                    } else {
                        delegate.delegate.handlePurchaseResult(purchase);
                    }
                }
            }
            // Message 1 is removed before 2 is sent on both the success and the exception path, so
            // a queued message 1 does not follow the end signal.
            delegate.delegate.mHandler.removeMessages(1);
            delegate.delegate.mHandler.sendEmptyMessage(2);
            Util.d("CloudSettingDelegate", "IABHelper Setup Finished");
        } catch (Exception e) {
            delegate.delegate.mHandler.removeMessages(1);
            delegate.delegate.mHandler.sendEmptyMessage(2);
            Util.error("CloudSettingDelegate", "consume sku", e);
            Util.d("CloudSettingDelegate", "IABHelper Setup Finished");
        }
        delegate.delegate.mHandler.sendEmptyMessage(2);
    }
}
