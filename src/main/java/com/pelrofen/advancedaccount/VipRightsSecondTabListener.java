package com.pelrofen.advancedaccount;

import android.view.View;

class VipRightsSecondTabListener implements View.OnClickListener {
    final VipRightsShowActivity activity;

    VipRightsSecondTabListener(VipRightsShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Buys with the country code as the category (type 2).
        activity.startPurchase(2);
    }
}
