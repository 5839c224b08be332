/*
 * Exchange status listener that stores the first update's status in scrollState. It then sends
 * message 101 with true to the UI handler for an animated button refresh; get(0) needs at least
 * one entry.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.os.Message;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class ExchangeStatusNotifier implements ChatHelper.ExchangeStatusListener {
    final CardViewFragment fragment;

    ExchangeStatusNotifier(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onExchangeStatus(List<ExchangeStatus> updates) {
        ExchangeStatus status = updates.get(0);
        fragment.scrollState = status.status;
        Message msg = Message.obtain(fragment.uiHandler, 101, true);
        fragment.uiHandler.sendMessage(msg);
    }
}
