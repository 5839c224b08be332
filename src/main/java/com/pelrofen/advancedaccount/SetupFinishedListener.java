/*
 * Decides what happens once the billing helper is set up. The strategy's isSupported decides
 * whether to go on; if it fails, the user sees a toast and the activity sends -1 and finishes.
 * Otherwise a purchase saved in default preferences is verified again, and a new purchase flow is
 * launched only when no saved one exists.
 */
package com.pelrofen.advancedaccount;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.IabResult;
import com.pelrofen.log.Logger;

class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

    final GooglePayActivity.BillingSession billingSession;

    SetupFinishedListener(GooglePayActivity.BillingSession billingSession) {
        this.billingSession = billingSession;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isFailure()) {
            billingSession.outer.subscriptionSupported = false;
        }
        // The stored flag rests on isSupported: subscriptions ask the helper, and one-time
        // purchases always pass.
        billingSession.outer.subscriptionSupported = billingSession.outer.purchaseStrategy.isSupported(billingSession.helper);
        if (!billingSession.outer.subscriptionSupported) {
            Logger.debug("GooglePayActivity", "Subscription NOT support");
            Toast.makeText(billingSession.outer.getApplicationContext(),
                    R.string.cc_7_13_5_msg_googleplay_unavailable, Toast.LENGTH_LONG).show();
            billingSession.outer.sendResult(billingSession.outer.extraData, -1);
            billingSession.outer.finish();
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(billingSession.outer);
        String signature = preferences.getString("inapp_signature", "");
        String data = preferences.getString("inapp_signed_data", "");
        String productId = preferences.getString("inapp_product_id", "");
        // Both the signature and the signed data must be non-empty to re-verify; an empty product
        // id is still passed along. For example, with both present no new purchase flow starts.
        if (!TextUtils.isEmpty(signature) && !TextUtils.isEmpty(data)) {
            billingSession.verifyPurchase(data, signature, productId);
        } else {
            // Uses the listener created in init, so a completed purchase reaches
            // PurchaseFinishedListener.
            billingSession.outer.purchaseStrategy.launchPurchase(billingSession.helper, billingSession.listener);
        }
    }
}
