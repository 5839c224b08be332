/*
 * Runs from the fragment's search timer. It tears that timer down, sends message code 683 to the
 * fragment's handler, and records a search-result trace event.
 */
package com.pelrofen.webview;

import android.os.Message;

import com.pelrofen.logagent.LogAgent;

import java.util.TimerTask;

class SearchTimerTask extends TimerTask {
    final WebViewFragment fragment;

    SearchTimerTask(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public void run() {
        // Cancelling, purging and then nulling the field stops further runs and leaves the
        // fragment with no pending timer.
        if (this.fragment.searchTimer != null) {
            this.fragment.searchTimer.cancel();
            this.fragment.searchTimer.purge();
            this.fragment.searchTimer = null;
        }
        Message message = new Message();
        message.what = 683;
        this.fragment.handler.sendMessage(message);
        LogAgent.trace("CCCardView", "search_result", LogAgent.json().add("from", "bing").get());
    }
}
