/*
 * Reports a purchase on a worker thread and signals each stage to PurchaseActivity's handler.
 * Message 1 is sent before reporting and 3 after success; on failure it logs the error, sends 2,
 * then sends 5 with the purchase attached, and returns early.
 */
package com.pelrofen.camcard.findcompany;

import android.os.Message;

import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.Purchase;
import com.pelrofen.tianshu.exception.TianShuException;

class PurchaseTask implements Runnable {
    final PurchaseActivity activity;
    final Purchase purchase;
    PurchaseTask(PurchaseActivity activity, Purchase purchase){
        this.activity = activity;
        this.purchase = purchase;
    }
    @Override
    public void run() {
        activity.handler.sendEmptyMessage(1);
        try{
            activity.reportPurchase(purchase);
        } catch(TianShuException e){
            Util.info( "PurchaseActivity", new StringBuilder("").append(e.getErrorMsg()).toString());
            activity.handler.sendEmptyMessage(2);

            // The purchase travels as the message's object, so the handler can act on the failed
            // one.
            Message msg = activity.handler.obtainMessage(5, purchase);
            activity.handler.sendMessage(msg);
            return;
        }
        activity.handler.sendEmptyMessage(3);
    }

}
