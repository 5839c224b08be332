/*
 * Sends a JSON payload to the page, either directly through the fragment's callWeb or through its
 * static callWebAsync.
 */
package com.pelrofen.webview;

import org.json.JSONObject;

class JsonCallTask implements Runnable {
    final WebViewFragment fragment;
    /**
     * Chooses the route in run(): false calls callWeb right away, true hands the payload to
     * callWebAsync.
     */
    final boolean reload;
    final JSONObject json;

    JsonCallTask(final WebViewFragment fragment, final boolean reload, final JSONObject json) {
        this.fragment = fragment;
        this.reload = reload;
        this.json = json;
    }

    @Override
    public void run() {
        if (!reload) {
            fragment.callWeb(json);
        } else {
            WebViewFragment.callWebAsync(fragment, json);
        }
    }
}
