/*
 * Passes the result of a purchase flow on to the CloudSettingDelegate. A failure is logged and
 * shown as a long toast. On success, RegionHelper.isEnglishArea() picks the path: English areas
 * send the receipt, the signature and mLastProductId to purchaseProduct with property "cc_dps",
 * and other areas hand the Purchase to handlePurchaseResult.
 */
package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.IabResult;
import com.pelrofen.inappbilling.v3.Purchase;

import app.cloud.RegionHelper;

class CloudPurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Util.d("CloudSettingDelegate", "Purcahse Finished");
        if (result.isFailure()) {
            Util.error("CloudSettingDelegate", "Purchase Fail "+result.getMessage());
            Toast.makeText(delegate.activity.getApplicationContext(), R.string.hc_show_dialog_title_load_failed, Toast.LENGTH_LONG).show();
            return;
        }
        if (RegionHelper.isEnglishArea()) {
            // When mLastProductId is null, the successful purchase is dropped without any further
            // call.
            if (delegate.mLastProductId != null) {
                delegate.purchaseProduct(purchase.getReceipt(), purchase.getSignature(), delegate.mLastProductId, "cc_dps");
            }
        } else {
            delegate.handlePurchaseResult(purchase);
        }
    }

    final CloudSettingDelegate delegate;

    CloudPurchaseListener(CloudSettingDelegate delegate) {
        this.delegate = delegate;
    }
}
