/*
 * Handles a tap on the discount dialog's title: logs a continue-pay action, opens the native
 * Google Pay flow for the application's VIP product, then closes the dialog.
 */
package com.pelrofen.advancedaccount;

import android.view.View;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.logagent.LogAgent;


class DiscountTryFreeListener implements View.OnClickListener {

    final DiscountShowListener owner;

    DiscountTryFreeListener(DiscountShowListener showListener) {
        owner = showListener;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCNewUserLimitTimeOffer",
                "click_continue_pay", LogAgent.json()
                        .add("from", "newusertryfree").get());
        GooglePayActivity.startNativeGooglePay(owner.dialog.activity,
                ((BcrApplication) BcrApplication.getAppInstance()).getVipProductId(), true);
        // Cleared before dismiss() so the dismiss listener does not log this tap as a close-page
        // click.
        owner.dialog.canCancel = false;
        owner.dialog.dismiss();
    }
}
