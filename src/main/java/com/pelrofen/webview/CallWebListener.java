/*
 * Forwards data from the web-call library to the page. It does this by posting a CallWebRunnable
 * on the UI thread of the fragment's activity.
 */
package com.pelrofen.webview;

import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.jsjson.CallWebData;

class CallWebListener implements CallWebCallback {

    final WebViewFragment.JsBridge owner;

    CallWebListener(WebViewFragment.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onCallWebData(CallWebData data) {
        // Once the fragment has no activity, the data is dropped and nothing runs.
        if (owner.fragment.getActivity() == null) {
            return;
        }
        owner.fragment.getActivity().runOnUiThread(new CallWebRunnable(this, data));
    }
}
