/*
 * Builds a ShareCardMsg from the card fields captured when the dialog opened, stamps a header from
 * myInfo and, depending on fragment.sessionType, either peerInfo or groupId, and hands it to
 * fragment.sendMessage together with the card id.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;

/**
 * The OK button of the share-a-card dialog: one card goes into the chat as a shared card message
 * (its link and picture from the share link the ShareUrlTask made), kept with the card's id.
 */
class ShareCardClickListener2 implements DialogInterface.OnClickListener {
	final ChatsDetailFragment fragment;
	final String name;
	final String company;
	final String title;
	final String url;
	final String icon;
	final long cardId;

	ShareCardClickListener2(ChatsDetailFragment fragment, String name, String company, String title, String url,
			String icon, long cardId) {
		this.fragment = fragment;
		this.name = name;
		this.company = company;
		this.title = title;
		this.url = url;
		this.icon = icon;
		this.cardId = cardId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog can outlive the fragment's activity; then nothing is sent.
		if (fragment.getActivity() == null) {
			return;
		}
		// The count "1" fills the summary text, matching the single card in the message.
		String summary = fragment.getString(R.string.cc_ecard_send_card_title, "1");
		ShareCardMsg msg = new ShareCardMsg("1", summary, name, company, title, url, icon);
		int from = ChatHelper.getNumericId(fragment.myInfo.getUserId());
		// Friend sessions address the peer's numeric id and name, group sessions address groupId;
		// both stamp the current time and a fresh id from IdGenerator.
		if (fragment.sessionType == ChatsDetailFragment.SESSION_TYPE_FRIEND) {
			msg.setHeader(from, fragment.myInfo.getName(), ChatHelper.getNumericId(fragment.peerInfo.getUserId()),
					fragment.peerInfo.getName(), System.currentTimeMillis(), IdGenerator.generate(),
					fragment.myInfo.getCompany(), fragment.myInfo.getTitle());
		} else if (fragment.sessionType == ChatsDetailFragment.SESSION_TYPE_GROUP) {
			msg.setHeader(from, fragment.myInfo.getName(), fragment.groupId, System.currentTimeMillis(),
					IdGenerator.generate(), fragment.myInfo.getCompany(), fragment.myInfo.getTitle());
		}
		fragment.sendMessage(fragment.getActivity(), msg, ShareCardMsg.TYPE, cardId);
	}
}
