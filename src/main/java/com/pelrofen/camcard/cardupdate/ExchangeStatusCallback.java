/*
 * Forwards the first exchange status reported by ChatHelper to the history activity's handler as
 * message 100. HistoryHandler then stores it and refreshes the empty state on the handler's
 * thread.
 */
package com.pelrofen.camcard.cardupdate;

import android.os.Message;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class ExchangeStatusCallback implements ChatHelper.ExchangeStatusListener {
    final NewCardUpdateHistoryActivity activity;

    ExchangeStatusCallback(NewCardUpdateHistoryActivity newcardupdatehistoryactivity) {
        activity = newcardupdatehistoryactivity;
    }

    @Override
    public void onExchangeStatus(List<ExchangeStatus> list) {
        // Only the first element is read, so an empty list throws; obtain() targets the handler,
        // so sendMessage queues it there.
        Message msg = Message.obtain(activity.handler, 100, Integer.valueOf(((ExchangeStatus) list.get(0)).status));
        activity.handler.sendMessage(msg);
    }
}
