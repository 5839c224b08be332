/*
 * Stores incoming exchange statuses in GroupMemberListFragment's static exchangeStatuses field,
 * then sends message 100 to the fragment's handler, which does the follow-up work.
 */
package com.pelrofen.camcard.chat.group;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class GroupMemberListCallback implements ChatHelper.ExchangeStatusListener {

	final GroupMemberListFragment fragment;

	GroupMemberListCallback(GroupMemberListFragment _fragment) {
		this.fragment = _fragment;
	}

	@Override
	public void onExchangeStatus(List<ExchangeStatus> statusList) {
		GroupMemberListFragment.exchangeStatuses = statusList;

		// Sent only after the assignment, so the handler reads the new list.
		fragment.handler.sendEmptyMessage(100);

	}
}
