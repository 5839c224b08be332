package com.pelrofen.camcard.discoverymodule.fragments;

import android.os.Handler;
import android.os.Message;

/**
 * Turns the hot search words to their next page (MSG_NEXT_HOT_KEYWORDS); renderHotKeywords queues
 * the page after while words are left over.
 */
class HotKeywordHandler extends Handler {
    final DiscoveryFragment fragment;

    HotKeywordHandler(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DiscoveryFragment.MSG_NEXT_HOT_KEYWORDS) {
            fragment.renderHotKeywords(false);
        }
    }
}
