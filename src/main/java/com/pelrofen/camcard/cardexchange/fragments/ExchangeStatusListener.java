/*
 * Receives exchange statuses, stores them on the fragment reached through the runnable, then sends
 * message 19 to that fragment's UI handler with the fragment's current nearby user list as its
 * object.
 */
package com.pelrofen.camcard.cardexchange.fragments;

import android.os.Message;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class ExchangeStatusListener implements ChatHelper.ExchangeStatusListener{

    final NearbyExchangeFragment.FindUserRunnable fragmentHolder;

    ExchangeStatusListener(NearbyExchangeFragment.FindUserRunnable holder){
        fragmentHolder = holder;
    }

    @Override
    public void onExchangeStatus(List<ExchangeStatus> exchangeStatuses) {
        // The list is stored before the message is sent, so the handler already sees the new
        // statuses when it processes 19.
        fragmentHolder.fragment.exchangeStatusList = exchangeStatuses;
        Message msg = Message.obtain(fragmentHolder.fragment.uiHandler, 19,
                fragmentHolder.fragment.nearbyUsers);
        fragmentHolder.fragment.uiHandler.sendMessage(msg);
    }
}
