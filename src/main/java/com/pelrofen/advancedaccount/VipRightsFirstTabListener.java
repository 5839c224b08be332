/*
 * Starts a purchase from the first tab of the VIP rights screen by delegating to the activity.
 */
package com.pelrofen.advancedaccount;

import android.view.View;

class VipRightsFirstTabListener implements View.OnClickListener {
    final VipRightsShowActivity activity;

    VipRightsFirstTabListener(VipRightsShowActivity vipRightsShowActivity) {
        activity = vipRightsShowActivity;
    }

    @Override
    public void onClick(View view) {
        // Buys with the channel as the category (type 1).
        activity.startPurchase(1);
    }
}
