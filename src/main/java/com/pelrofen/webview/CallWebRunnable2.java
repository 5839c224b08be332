/*
 * Runs on the UI thread, posted by WebCallbackAdapter, and pushes a CallWebData result into the
 * page by calling CCNative.callWeb with the data's JSON as one single-quoted string argument.
 */
package com.pelrofen.webview;

import com.pelrofen.jsjson.CallWebData;
import com.pelrofen.jsjson.CallWebDataBase;
import com.pelrofen.log.Logger;

import org.json.JSONException;

 class CallWebRunnable2 implements Runnable {
    final WebCallbackAdapter owner;
    final CallWebData data;

    CallWebRunnable2(WebCallbackAdapter owner, CallWebData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        // Only CallWebDataBase offers toJSONObject; null or any other CallWebData kind is dropped
        // without effect.
        if (data != null && data instanceof CallWebDataBase) {
            CallWebDataBase callWebData = (CallWebDataBase) data;
            try {
                String callWebStr = callWebData.toJSONObject().toString();
                Logger.info("WebViewFragment", "callWebStr-->" + callWebStr);
                // Backslashes are doubled before quotes are escaped, so the escape backslashes
                // added for quotes are not doubled again; e.g. a'b becomes a\'b inside the quoted
                // literal.
                String jsArg = callWebStr.replace("\\", "\\\\").replace("'", "\\'");
                owner.owner.fragment.webView.loadUrl("javascript:CCNative.callWeb('"
                        + jsArg + "')");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
