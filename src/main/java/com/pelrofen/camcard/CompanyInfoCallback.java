/*
 * Handles the confirm dialog for a company search result: confirming logs event 100605 and opens
 * the company page in WebViewActivity under the view-company-info title, while cancelling does
 * nothing.
 */
package com.pelrofen.camcard;

import android.app.Activity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.webview.WebViewActivity;

final class CompanyInfoCallback implements PreOperationDialogFragment.ResultListener {
    final String text;
    final CompanySearchResultFragment.UrlProvider company;
    final Activity activity;

    CompanyInfoCallback(String str, CompanySearchResultFragment.UrlProvider urlProvider, Activity hostActivity) {
        text = str;
        company = urlProvider;
        activity = hostActivity;
    }

    @Override
    public void onConfirm() {
        LogAgent2.logEvent(100605);
        String url = text;
        // The provider's URL takes precedence, and the plain text string is used only when no
        // provider was passed.
        if (company != null) {
            url = company.getUrl();
        }
        Activity host = activity;
        WebViewActivity.startWithLabel(host, url, host.getString(R.string.cc650_view_company_info), true, false);
    }

    @Override
    public void onCancel() {
    }
}
