package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.webview.WebViewActivity;

/**
 * Class provider for WebViewActivity that always names ReportLogActivity as its target; the
 * fragment passed in is not kept.
 */
class ReportLogActivityProvider implements WebViewActivity.ClassProvider {
    ReportLogActivityProvider(MeProfileFragment fragment1) {
    }

    @Override
    public Class getTargetClass() {
        return ReportLogActivity.class;
    }
}
