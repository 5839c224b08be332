/*
 * Opens the unsubscribe FAQ page from the report-log screen in WebViewActivity, choosing the page
 * host from BcrApplication.serverEnv.
 */
package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.webview.WebViewActivity;

class FaqLinkClickListener implements View.OnClickListener {
    final ReportLogActivity activity;

    FaqLinkClickListener(ReportLogActivity reportLogActivity) {
        activity = reportLogActivity;
    }

    @Override
    public void onClick(View v) {
        String faqUrl = "https://m.contactapp.example/account/faq/unsubscribe";
        // serverEnv values 1 and 2 each swap in another host, and any other value keeps the
        // default URL.
        switch (BcrApplication.serverEnv) {
            case 1:
                faqUrl = "https://m.contactapp-alt.example/account/faq/unsubscribe";
                break;
            case 2:
                faqUrl = "https://m12013.contactapp.example/account/faq/unsubscribe";
                break;
            default:
                break;
        }
        // Clicks from any view other than faq_link do nothing.
        boolean shouldFeedback = v.getId() == R.id.faq_link;
        if (shouldFeedback) {
            WebViewActivity.start(activity, faqUrl);
        }
    }
}
