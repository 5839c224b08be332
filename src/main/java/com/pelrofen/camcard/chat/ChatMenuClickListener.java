package com.pelrofen.camcard.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;

import java.util.ArrayList;

/**
 * The long-press menu of a chat message. menuItems maps each shown row to its entry of
 * message_more_operation_menu: 0 copies the text, 1 starts picking messages to delete with this
 * one checked, 2 forwards the message to another chat, 3 sends the text by SMS to the peer.
 */
class ChatMenuClickListener implements DialogInterface.OnClickListener {
	final ChatsDetailFragment fragment;
	final ArrayList<Integer> menuItems;
	final String content;
	final int type;
	final int position;

	ChatMenuClickListener(ChatsDetailFragment fragment, ArrayList<Integer> menuItems, String content, int type,
			int position) {
		this.fragment = fragment;
		this.menuItems = menuItems;
		this.content = content;
		this.type = type;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		switch (menuItems.get(which)) {
		case 0:
			ChatCallbackHolder.getInstance().getCallbacks().copyText(activity,
					fragment.getShortContent(content, type));
			break;
		case 1:
			fragment.enterMultiChoiceMode(position);
			break;
		case 2: {
			Intent intent = new Intent(activity, RecentChatList.Activity.class);
			intent.putExtra("EXTRA_MESSAGE_INFO", content);
			activity.startActivity(intent);
			break;
		}
		case 3:
			if (fragment.peerInfo != null) {
				fragment.sendSmsToPeer(fragment.peerInfo.getUserId(), fragment.peerInfo.getCardId(),
						fragment.getShortContent(content, type));
			}
			break;
		default:
			break;
		}
	}
}
