/*
 * Callback that accepts CallWebData and discards it; the bridge argument is neither used nor
 * stored.
 */
package com.pelrofen.webview;

import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.jsjson.CallWebData;

class NoOpCallWebListener implements CallWebCallback {
    NoOpCallWebListener(WebViewFragment.JsBridge jsBridge) {
    }

    @Override
    public void onCallWebData(CallWebData callWebData) {
    }
}
