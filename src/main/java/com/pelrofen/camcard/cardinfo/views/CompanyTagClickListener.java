/*
 * Opens the company profile whose URL is stored on the tapped view's tag under the owner's clickId
 * key, the same key the search listener reads.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

class CompanyTagClickListener implements android.view.View.OnClickListener {

    final CardCompanyInfoView view;

    CompanyTagClickListener(CardCompanyInfoView view) {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag(view.clickId);
        view.openCompanyProfile(url);
    }
}
