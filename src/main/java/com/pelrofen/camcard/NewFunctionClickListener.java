/*
 * Click handler on a new-function guide page. It looks up the "new_function" URL through AppUrls
 * and opens it in WebViewActivity with the more menu, using the pager adapter's activity as
 * context.
 */
package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.webview.WebViewActivity;

class NewFunctionClickListener implements View.OnClickListener {
    final NewFunctionGuideActivity.GuidePagerAdapter adapter;

    NewFunctionClickListener(NewFunctionGuideActivity.GuidePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final NewFunctionGuideActivity context = adapter.activity;
        String detailUrl = AppUrls.getUrl(context, "new_function", false);
        WebViewActivity.startWithMoreMenu(context, detailUrl, false);
    }

}
