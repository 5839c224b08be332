package com.pelrofen.camcard.main.fragments;

import android.content.Context;
import android.os.Message;

import com.pelrofen.camcard.Util;

/**
 * Counts the cards off the main thread and hands the count to the handler (message 11), which
 * offers the guide for 5, 50 and 100 cards.
 */
class RefreshCountRunnable implements Runnable {
    final PeopleFragment fragment;

    RefreshCountRunnable(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        Message message = fragment.handler.obtainMessage(11);
        message.arg1 = Util.getCardCount(context);
        fragment.handler.sendMessage(message);
    }
}
