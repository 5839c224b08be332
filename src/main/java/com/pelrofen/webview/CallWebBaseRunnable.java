/*
 * Runs on the UI thread and passes a CallWebDataBase, as JSON text, to the page's CCNative.callWeb
 * function through a javascript: URL.
 */
package com.pelrofen.webview;

import com.pelrofen.jsjson.CallWebData;
import com.pelrofen.jsjson.CallWebDataBase;
import com.pelrofen.log.Logger;

import org.json.JSONException;

class CallWebBaseRunnable implements Runnable {
    final CallWebBaseListener listener;
    final CallWebData data;

    CallWebBaseRunnable(CallWebBaseListener callWebBaseListener, CallWebData callWebData) {
        this.listener = callWebBaseListener;
        this.data = callWebData;
    }

    @Override
    public void run() {
        // Null or any other CallWebData subtype is ignored.
        if (this.data != null && (this.data instanceof CallWebDataBase)) {
            try {
                String jsonString = ((CallWebDataBase) this.data).toJSONObject().toString();
                Logger.debug("WebViewFragment", "callWebStr-->" + jsonString);
                // Backslashes are doubled before quotes are escaped; in the reverse order, a'b
                // would become a\\'b and close the JS string early.
                this.listener.host.fragment.webView.loadUrl("javascript:CCNative.callWeb('"
                        + jsonString.replace("\\", "\\\\").replace("'", "\\'") + "')");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
