/*
 * Runs once when a search timer fires: it cancels and drops the fragment's timer, posts a message
 * to the fragment's handler, and logs a search-result trace event marked as coming from bing.
 */
package com.pelrofen.webview;

import android.os.Message;

import com.pelrofen.logagent.LogAgent;

import java.util.TimerTask;

class BingSearchTimerTask extends TimerTask {
    final WebViewFragment fragment;

    BingSearchTimerTask(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The timer is cancelled and nulled here because a cancelled Timer cannot schedule again,
        // so a later search must create a fresh one.
        if (fragment.searchTimer != null) {
            fragment.searchTimer.cancel();
            fragment.searchTimer.purge();
            fragment.searchTimer = null;
        }

        Message msg = new Message();
        msg.what = 683;
        fragment.handler.sendMessage(msg);
        LogAgent.trace("CCCardView", "search_result", LogAgent.json().add("from", "bing").get());
    }
}
