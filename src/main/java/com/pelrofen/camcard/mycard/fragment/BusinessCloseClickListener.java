/*
 * Handles the close button of an operation card: it logs the close event with the card's id, hides
 * the given layout and marks the fragment as closed, and for positions 3 and 4 saves the operation
 * manager's info string to preferences.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.view.View;
import android.widget.LinearLayout;

import app.prefs.PrefsManager;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.connection.BusinessInfo;

class BusinessCloseClickListener implements View.OnClickListener {
    final BusinessInfoCardFragment cardFragment;
    final BusinessInfo.BusinessTypeInfo typeInfo;
    final LinearLayout layout;
    final int position;

    BusinessCloseClickListener(BusinessInfoCardFragment cardFragment,
                               BusinessInfo.BusinessTypeInfo typeInfo, LinearLayout adLayout, int position) {
        this.cardFragment = cardFragment;
        this.typeInfo = typeInfo;
        this.layout = adLayout;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        LogAgent.action("CCCardholder", "close_operationcard",
                LogAgent.json().add("operationID", typeInfo.id).get());
        // A click while the layout is already hidden leaves both the view and isClosed untouched.
        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
            cardFragment.isClosed = true;
        }
        // The save runs even when the layout was already hidden; any other position saves nothing.
        if (position == 3 || position == 4) {
            PrefsManager.getInstance().saveString("my_card_item_business_info", cardFragment.operationManager.getInfoString());
        }
    }
}
