/*
 * Wraps one callWeb call with a fixed JSON payload as a Runnable, so the call can be posted and
 * run later.
 */
package com.pelrofen.webview;

import org.json.JSONObject;

class JsonUpdateTask implements Runnable {
    final WebViewFragment fragment;
    final JSONObject json;

    JsonUpdateTask(final WebViewFragment fragment, final JSONObject json) {
        this.fragment = fragment;
        this.json = json;
    }

    @Override
    public void run() {
        fragment.callWeb(json);
    }
}
