/*
 * Receives exchange statuses and stores them on the activity, then posts message 25 with the
 * activity's nearUsers list, so the handler merges the statuses into those users and refreshes the
 * adapter on its own thread.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.os.Message;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class ExchangeListCallback implements ChatHelper.ExchangeStatusListener {
    private final RoomExchangeCardActivity activity;

    ExchangeListCallback(RoomExchangeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExchangeStatus(List<ExchangeStatus> statuses) {
        activity.exchangeStatuses = statuses;
        final Message msg = Message.obtain(activity.handler, 25, activity.nearUsers);
        activity.handler.sendMessage(msg);
    }
}
