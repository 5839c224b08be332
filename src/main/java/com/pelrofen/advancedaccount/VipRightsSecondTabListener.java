package com.pelrofen.advancedaccount;

import android.view.View;

class VipRightsSecondTabListener implements View.OnClickListener {
    final VipRightsShowActivity activity;

    VipRightsSecondTabListener(VipRightsShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Selects tab 2 through the activity's static switchTab.
        VipRightsShowActivity.switchTab(activity, 2);
    }
}
