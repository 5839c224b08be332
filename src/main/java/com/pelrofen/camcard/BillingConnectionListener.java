/*
 * Waits for the billing client to connect, then has the premium guide query its products.
 */
package com.pelrofen.camcard;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/** Once the store is connected, the premium guide asks it for its two products. */
final class BillingConnectionListener implements BillingClientStateListener {
    private final GuideVipDescriptionActivity activity;

    BillingConnectionListener(GuideVipDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Products are queried only on an OK response; any other code leaves the guide without
        // product details.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GuideVipDescriptionActivity.queryProductDetails(activity);
        }
    }

    /**
     * A dropped connection is ignored here, so this listener starts no retry.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
