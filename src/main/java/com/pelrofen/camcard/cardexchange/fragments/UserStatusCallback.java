/*
 * Applies a fetched exchange status to the matching person in the fragment's nearby list by uid,
 * then sends message 9 so that the handler redraws the list.
 */
package com.pelrofen.camcard.cardexchange.fragments;

import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

/** The fresh exchange state of the person last opened from the list: the row is updated. */
class UserStatusCallback implements ChatHelper.ExchangeStatusListener {
    final NearbyExchangeFragment.FindUserRunnable runnable;

    UserStatusCallback(NearbyExchangeFragment.FindUserRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onExchangeStatus(List<ExchangeStatus> statusList) {
        // A null or empty answer leaves the list unchanged, and only the first entry is ever read.
        if (statusList == null || statusList.isEmpty()) {
            return;
        }
        ExchangeStatus status = statusList.get(0);
        CardExchangeUtil.setUserStatus(runnable.fragment.nearbyUsers, status.uid, status.status);
        runnable.fragment.uiHandler.sendEmptyMessage(9);
    }
}
