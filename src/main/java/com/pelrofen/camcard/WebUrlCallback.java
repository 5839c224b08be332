/*
 * Result callback that has the router add the received value to the stored URL and opens the
 * result in WebViewActivity. It then closes the calling activity when asked to.
 */
package com.pelrofen.camcard;

import android.app.Activity;

import com.pelrofen.webview.WebViewActivity;

class WebUrlCallback implements Util.ResultCallback {
    final SchemeRouter router;
    final Activity activity;
    final String url;
    final boolean finishAfter;

    WebUrlCallback(SchemeRouter router, Activity activity, String rawUrl, boolean finish) {
        this.router = router;
        this.activity = activity;
        this.url = rawUrl;
        this.finishAfter = finish;
    }

    @Override
    public void onResult(String scheme) {
        String newUrl = router.appendToken(url, scheme);
        WebViewActivity.start(activity, newUrl);
        // finish runs after start, so the web page has already been launched when the caller
        // closes.
        if (activity != null && finishAfter) {
            activity.finish();
        }
    }
}
