/*
 * Stores the statuses returned for the nearby user ids on the activity, reached through the
 * FindUserRunnable, then posts message 25 carrying nearUsers so the handler applies them and
 * refreshes the list.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.os.Message;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class NearbyListCallback implements ChatHelper.ExchangeStatusListener {
    private final RoomExchangeCardActivity.FindUserRunnable runnable;

    NearbyListCallback(RoomExchangeCardActivity.FindUserRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onExchangeStatus(List<ExchangeStatus> statuses) {
        runnable.activity.exchangeStatuses = statuses;
        final Message msg = Message.obtain(runnable.activity.handler, 25, runnable.activity.nearUsers);
        runnable.activity.handler.sendMessage(msg);
    }
}
