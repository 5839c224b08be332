/*
 * Runs on the UI thread and hands a CallWebDataLocation, serialized to JSON, to the page's
 * CCNative.callWeb inside a single-quoted JS string.
 */
package com.pelrofen.webview;

import com.pelrofen.jsjson.CallWebData;
import com.pelrofen.jsjson.CallWebDataLocation;
import com.pelrofen.log.Logger;

import org.json.JSONException;

class CallWebLocationRunnable implements Runnable {
    final CallWebLocationListener listener;
    final CallWebData data;

    CallWebLocationRunnable(CallWebLocationListener callWebLocationListener, CallWebData callWebData) {
        this.listener = callWebLocationListener;
        this.data = callWebData;
    }

    @Override
    public void run() {
        // Only the location subtype is sent; null or other data does nothing.
        if (this.data != null && (this.data instanceof CallWebDataLocation)) {
            try {
                String jsonString = ((CallWebDataLocation) this.data).toJSONObject().toString();
                Logger.debug("WebViewFragment", "callWebStr-->" + jsonString);
                // Backslashes must be doubled first; otherwise the backslash added before each
                // quote would be doubled too, ending the string.
                String jsArg = jsonString.replace("\\", "\\\\").replace("'", "\\'");
                this.listener.host.fragment.webView.loadUrl("javascript:CCNative.callWeb('" + jsArg + "')");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
