/*
 * Click handler for one business-info entry on the saved-card screen: it logs
 * click_operatingposition and opens the entry's url through BusinessInfoManager.
 */
package com.pelrofen.camcard.mycard.activities;

import android.view.View;
import android.widget.FrameLayout;

import com.pelrofen.camcard.BusinessInfoManager;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.connection.BusinessInfo;

class OperatingPositionClickListener implements View.OnClickListener {
    final CardInfoShowActivity activity;
    final int typeIndex;
    final FrameLayout layout;
    final BusinessInfo.BusinessTypeInfo info;

    OperatingPositionClickListener(CardInfoShowActivity activity, int typeIndex, FrameLayout layout, BusinessInfo.BusinessTypeInfo info) {
        this.activity = activity;
        this.typeIndex = typeIndex;
        this.layout = layout;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Every type index except 2 hides its frame once clicked; type 2 stays visible.
        if (typeIndex != 2) {
            layout.setVisibility(View.GONE);
        }
        LogAgent.action("CardSavedOS", "click_operatingposition", null);
        BusinessInfoManager.getInstance().openWebView(activity.context, info.url);
    }
}
