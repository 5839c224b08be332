/*
 * Stops the discount dialog's countdown on dismissal and logs a close-page action only while
 * canCancel is still set; the try-free tap clears that flag first, so paying is not logged as
 * closing.
 */
package com.pelrofen.advancedaccount;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

class DiscountDismissListener implements DialogInterface.OnDismissListener {

    final VipDiscountDialog dialog;

    DiscountDismissListener(VipDiscountDialog discountDialog) {
        dialog = discountDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialog.countdown.stop();
        if (dialog.canCancel) {
            LogAgent.action("CCNewUserLimitTimeOffer",
                    "click_close_page", null);
        }
    }
}
