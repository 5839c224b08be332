/*
 * Handles message 100 from ExchangeStatusCallback by storing the status on the history activity
 * and refreshing its empty state. All other messages go to the default Handler behaviour.
 */
package com.pelrofen.camcard.cardupdate;

import android.os.Handler;
import android.os.Message;

class HistoryHandler extends Handler {
    final NewCardUpdateHistoryActivity activity;

    HistoryHandler(NewCardUpdateHistoryActivity newCardUpdateHistoryActivity) {
        activity = newCardUpdateHistoryActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // msg.obj must be an Integer, since the cast fails for any other type. sourceType
                // is assigned before updateEmptyState, which receives the same value.
                activity.sourceType = (Integer) msg.obj;
                activity.updateEmptyState(activity.sourceType);
                super.handleMessage(msg);
                return;
        }
        super.handleMessage(msg);
    }
}
