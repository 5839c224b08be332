/*
 * Forwards location callback data to the UI thread by posting a CallWebLocationRunnable on the
 * fragment's activity.
 */
package com.pelrofen.webview;

import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.jsjson.CallWebData;

class CallWebLocationListener implements CallWebCallback {
    final WebViewFragment.JsBridge host;

    CallWebLocationListener(WebViewFragment.JsBridge jsBridge) {
        this.host = jsBridge;
    }

    @Override
    public void onCallWebData(CallWebData callWebData) {
        // Without an attached activity, the data is dropped without error.
        if (this.host.fragment.getActivity() != null) {
            this.host.fragment.getActivity().runOnUiThread(new CallWebLocationRunnable(this, callWebData));
        }
    }
}
