/*
 * Applies the first card-exchange status to the chat fragment. It then notifies the fragment's UI
 * handler with message 304, carrying the status as arg1.
 */
package com.pelrofen.camcard.chat;

import android.os.Message;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class ExchangeStatusCallback implements ChatHelper.ExchangeStatusListener {
	final ChatsDetailFragment fragment;

	ExchangeStatusCallback(ChatsDetailFragment owner) {
		this.fragment = owner;
	}

	@Override
	public void onExchangeStatus(List<ExchangeStatus> statusList) {
		// Results that arrive after the fragment has lost its activity or been detached are
		// dropped.
		if (fragment.getActivity() == null || fragment.isDetached()) {
			return;
		}
		// Only the first entry counts, and an empty list throws IndexOutOfBoundsException here.
		ExchangeStatus status = statusList.get(0);
		fragment.exchangeStatus = status.status;
		// Every status except 3 allows exchange; status 2 with non-null content also stores the
		// peer's profile key.
		fragment.canExchange = fragment.exchangeStatus != 3;
		if (fragment.exchangeStatus == 2 && status.content != null) {
			fragment.peerInfo.setProfileKey(status.content.profile_key);
		}
		fragment.uiHandler.sendMessage(Message.obtain(fragment.uiHandler, 304,
			fragment.exchangeStatus, 0));
	}
}
