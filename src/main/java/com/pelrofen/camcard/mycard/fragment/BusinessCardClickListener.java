/*
 * Handles a tap on an operation card in the card holder: it logs a click event carrying the card's
 * id, then asks the fragment's operationManager to open the card's url in the fragment's activity.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.view.View;

import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.connection.BusinessInfo;
import com.pelrofen.vcard.TextUtils;

class BusinessCardClickListener implements View.OnClickListener {
    final BusinessInfo.BusinessTypeInfo typeInfo;
    final BusinessInfoCardFragment cardFragment;

    BusinessCardClickListener(BusinessInfoCardFragment cardFragment,
                                                   BusinessInfo.BusinessTypeInfo btinfo) {
        this.cardFragment = cardFragment;
        this.typeInfo = btinfo;
    }

    @Override
    public void onClick(View view) {
        LogAgent.action("CCCardholder", "click_operationcard",
                LogAgent.json().add("operationID", typeInfo.id).get());

        // A null or empty url still gets the click logged, but nothing is opened.
        if (!TextUtils.isEmpty(typeInfo.url)) {
            cardFragment.operationManager.openUrl(cardFragment.getActivity(), typeInfo.url);
        }
    }
}
