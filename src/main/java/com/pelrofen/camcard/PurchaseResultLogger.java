/*
 * Purchase update listener that only writes the billing response code to the error log. The
 * purchase list it receives is not read.
 */
package com.pelrofen.camcard;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

final class PurchaseResultLogger implements PurchasesUpdatedListener {
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.e("MORGAN", billingResult.getResponseCode() + "");
    }
}
