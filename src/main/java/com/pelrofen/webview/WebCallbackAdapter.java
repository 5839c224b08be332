/*
 * Receives CallWebData and hops to the UI thread, where CallWebRunnable2 forwards it into the
 * page; with no attached activity the data is dropped.
 */
package com.pelrofen.webview;

import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.jsjson.CallWebData;

 class WebCallbackAdapter implements CallWebCallback {
    final WebViewFragment.JsBridge owner;

    WebCallbackAdapter(WebViewFragment.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onCallWebData(CallWebData data) {
        if (owner.fragment.getActivity() == null) {
            return;
        }
        owner.fragment.getActivity().runOnUiThread(new CallWebRunnable2(this, data));
    }
}
