/*
 * Verifies a single Purchase through IsShareApi.verifyPurchase and reports to the
 * CloudSettingDelegate's handler. Message 1 is sent at the start and message 2 at the end of every
 * path. A verified purchase updates the stored count, is consumed, and ends with a
 * PurchaseSuccessToast. An unverified one is sent as message 6, with the Purchase as its obj.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.inappbilling.v3.IabException;
import com.pelrofen.inappbilling.v3.Purchase;
import com.pelrofen.isshare.IsShareApi;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.exception.TianShuException;

class PurchaseVerifyTask implements Runnable {
    @Override
    public void run() {
        boolean tokenVerified;
        delegate.mHandler.sendEmptyMessage(1);
        try {
            tokenVerified = IsShareApi.verifyPurchase("google_play", purchase.getSignature(), purchase.getReceipt());
        } catch (TianShuException e2) {
            Util.info("CloudSettingDelegate", "e=" + e2.getErrorMsg());
            // Error code 502 is the only failure that consumes the purchase; it returns early and
            // skips message 6.
            if (e2.getErrorCode() == 502) {
                if (delegate.mHelper != null) {
                    try {
                        delegate.mHelper.consume(purchase);
                    } catch (IabException e) {
                        Util.error("CloudSettingDelegate", "consume " + purchase.getSku(), e);
                    }
                }
                delegate.mHandler.sendEmptyMessage(2);
                return;
            }
            tokenVerified = false;
        }
        if (tokenVerified) {
            Util.d("CloudSettingDelegate", "verify developer payload success");
            int currentNum = CloudUtil.queryDpsBalance(delegate.activity);
            // A negative result from queryDpsBalance skips both the log and message 3. Example:
            // with mRetryCount 5 and a count of 8, it logs num 3, stores 8 and sends message 3
            // with arg1 8.
            if (currentNum >= 0) {
                LogAgent.action("OS_Settings", "buy_dps_done", LogAgent.json().add("num", currentNum - delegate.mRetryCount).get());
                delegate.mRetryCount = currentNum;
                delegate.mHandler.sendMessage(delegate.mHandler.obtainMessage(3, delegate.mRetryCount, 0));
            }
            if (delegate.mHelper != null) {
                try {
                    delegate.mHelper.consume(purchase);
                } catch (IabException e) {
                    Util.error("CloudSettingDelegate", "consume " + purchase.getSku(), e);
                }
            }
            // Posted to the same handler after message 3, so the toast is handled after that
            // message.
            delegate.mHandler.post(new PurchaseSuccessToast(this));
        } else {
            Util.error("CloudSettingDelegate", "verify developer payload fail\n sku=" + purchase.getSku());
            delegate.mHandler.sendMessage(delegate.mHandler.obtainMessage(6, purchase));
        }
        delegate.mHandler.sendEmptyMessage(2);
    }

    final CloudSettingDelegate delegate;
    final Purchase purchase;

    PurchaseVerifyTask(CloudSettingDelegate delegate, Purchase purchase) {
        this.delegate = delegate;
        this.purchase = purchase;
    }
}
