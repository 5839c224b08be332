package com.pelrofen.advancedaccount;

import android.view.View;

class VipRightsFirstTabListener implements View.OnClickListener {
    final VipRightsShowActivity activity;

    VipRightsFirstTabListener(VipRightsShowActivity vipRightsShowActivity) {
        activity = vipRightsShowActivity;
    }

    @Override
    public void onClick(View view) {
        // Selects tab 1 through the activity's static switchTab.
        VipRightsShowActivity.switchTab(activity, 1);
    }
}
