/*
 * Billing callback that calls b() on the received result and ignores what it returns.
 */
package com.pelrofen.camcard.settings;

import com.android.billingclient.api.h;
import com.android.billingclient.api.j;

class PurchaseAckListener implements j {

    PurchaseAckListener(QueryInventoryTask queryInventoryTask) {
    }

    @Override
    public void a(h result, String sku) {
        result.b();
    }
}
