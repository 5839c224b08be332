/*
 * Applies a status answer for a single user: the matching nearUsers entry gets the first status's
 * uid and status, and message 9 refreshes the list.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class StatusUpdateCallback implements ChatHelper.ExchangeStatusListener {
    private final RoomExchangeCardActivity.FindUserRunnable runnable;

    StatusUpdateCallback(RoomExchangeCardActivity.FindUserRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onExchangeStatus(List<ExchangeStatus> statuses) {
        // Only the first element is read, and get throws on an empty list.
        ExchangeStatus status = statuses.get(0);
        CardExchangeUtil.setUserStatus(runnable.activity.nearUsers, status.uid, status.status);
        runnable.activity.handler.sendEmptyMessage(9);
    }
}
