/*
 * Delivers the JSON response built by TokenCallback to the page through sendResultToWeb, run on
 * the UI thread via runOnUiThread.
 */
package com.pelrofen.webview;

import org.json.JSONObject;

 class ResponseRunnable implements Runnable {
    final TokenCallback owner;
    final JSONObject response;

    ResponseRunnable(TokenCallback owner, JSONObject response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        owner.fragment.sendResultToWeb(response);
    }
}
