/*
 * Stores each received list of exchange statuses in the fragment's static field. It then posts
 * message 100 to the fragment's handler, which carries the work on from there.
 */
package com.pelrofen.camcard.chat.group;

import com.pelrofen.camcard.chat.image.ChatHelper;

import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class ExchangeStatusCallback implements ChatHelper.ExchangeStatusListener {
    final GroupMemberListFragment fragment;

    ExchangeStatusCallback(GroupMemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onExchangeStatus(List<ExchangeStatus> exchangeList) {
        GroupMemberListFragment.exchangeStatuses = exchangeList;
        fragment.handler.sendEmptyMessage(100);
    }
}
