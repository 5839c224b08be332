/*
 * Answers a page's token request: builds a response keyed by the request id, with ret 0 and the
 * host's token when callWebData is non-null, or ret 1 otherwise, then sends it on the UI thread
 * through ResponseRunnable.
 */
package com.pelrofen.webview;

import com.pelrofen.jsjson.CallAppData;
import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.jsjson.CallWebData;
import com.pelrofen.log.Logger;

import org.json.JSONObject;

import android.app.Activity;

 class TokenCallback implements CallWebCallback {
    final WebViewFragment fragment;
    final CallAppData data;

    TokenCallback(WebViewFragment fragment, CallAppData data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void onCallWebData(CallWebData callWebData) {
        Logger.debug("WebViewFragment", "requestUpdateToken " + callWebData + "  " + Thread.currentThread());
        final JSONObject response = new JSONObject();
        try {
            response.put("id", data.id);
            // A null callWebData marks failure; e.g. request id 7 yields {"id":7,"ret":1} with no
            // data field.
            if (callWebData != null) {
                response.put("ret", 0);
                JSONObject jData = new JSONObject();
                jData.put("token", WebViewUtils.host.getToken());
                response.put("data", jData);
            } else {
                response.put("ret", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null activity means the fragment is detached, so the response is dropped.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ResponseRunnable(this, response));
    }
}
