package com.pelrofen.camcard.infoflow;

import android.view.View;

import com.pelrofen.webview.WebViewActivity;

class CreatedInfoFlowLinkClickListener extends CreatedInfoFlowActivity.LinkSpan {
    final CreatedInfoFlowActivity activity;
    final String url;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Opens the stored url in the web view with the more-menu flag set to true.
        WebViewActivity.startWithMoreMenu(this.activity, this.url, true);
    }

    CreatedInfoFlowLinkClickListener(CreatedInfoFlowActivity createdInfoFlowActivity, String str) {
        // LinkSpan is an inner class of the activity, so its constructor is called through the
        // activity instance.
        createdInfoFlowActivity.super();
        this.activity = createdInfoFlowActivity;
        this.url = str;
    }
}
