/*
 * Sends a response JSON object back to the page by calling callWeb on the fragment held by the
 * given TokenCallback.
 */
package com.pelrofen.webview;

import org.json.JSONObject;

class ResponseTask implements Runnable {
    final TokenCallback callback;
    final JSONObject response;

    ResponseTask(TokenCallback callback, JSONObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.fragment.callWeb(response);
    }
}
