/*
 * Runs on the UI thread and passes data to the page by loading a javascript: URL that calls
 * CCNative.callWeb with a JSON string. Only CallWebDataLocation is handled. Null data and any
 * other CallWebData subtype are ignored.
 */
package com.pelrofen.webview;

import com.pelrofen.jsjson.CallWebData;
import com.pelrofen.jsjson.CallWebDataLocation;
import com.pelrofen.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class CallWebRunnable implements Runnable {

    final CallWebListener callback;
    final CallWebData data;

    CallWebRunnable(CallWebListener listener, CallWebData data) {
        callback = listener;
        this.data = data;
    }

    @Override
    public void run() {
        if (data != null) {
            // Other CallWebData types reach this runnable but produce no page call.
            if (data instanceof CallWebDataLocation) {
                CallWebDataLocation location = (CallWebDataLocation) data;
                try {
                    JSONObject object = location.toJSONObject();
                    // The whole object goes to the page as one string argument, so the page has to
                    // parse the JSON itself.
                    String callWebStr = object.toString();
                    Logger.info("WebViewFragment"
                            , "callWebStr-->" + callWebStr);
                    // escaped so the JSON stays inside the single-quoted JS string
                    callback.owner.fragment.webView.loadUrl("javascript:CCNative.callWeb('"
                            + callWebStr.replace("\\", "\\\\").replace("'", "\\'")
                            + "')");
                } catch (JSONException e) {
                    // A failed conversion is only printed, and the page gets no call.
                    e.printStackTrace();
                }

            }
        }
    }
}
