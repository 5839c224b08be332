/*
 * Logs a search action, then opens an in-app web view on a Google search. The search term is the
 * company name held in the tapped view's tag under the owner's clickId key.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.net.Uri;
import android.view.View;

import app.util.AppUtils;

import com.pelrofen.logagent.LogAgent;
import com.pelrofen.webview.WebViewActivity;

    class CompanySearchClickListener implements android.view.View.OnClickListener {

    final CardCompanyInfoView view;

    CompanySearchClickListener(CardCompanyInfoView view) {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCCardView", "click_search_company", null);

        String search = (String) v.getTag(view.clickId);
        // Uri.encode percent-escapes the name: A B becomes A%20B, and characters such as & cannot
        // split the query.
        String url = AppUtils.concatTwo("https://www.google.com/search?q=", Uri.encode(search));
        WebViewActivity.startWithSearch(view.getContext(), url, search);
    }
}
