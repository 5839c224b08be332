package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

/** The phone number chooser of the send-by-SMS action: the picked number gets the text. */
class SmsNumberPickListener implements DialogInterface.OnClickListener {
	final ChatsDetailFragment fragment;
	final String text;

	SmsNumberPickListener(ChatsDetailFragment fragment, String text) {
		this.fragment = fragment;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ChatMediaUtils.sendSmsIntent(fragment.getActivity(), fragment.phoneNumbers[which], text);
	}
}
