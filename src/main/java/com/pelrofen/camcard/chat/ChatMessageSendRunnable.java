/*
 * Captures a context, a message, its type and a timestamp. On run it forwards them unchanged to
 * ChatsDetailFragment.doSendMessage, so the send happens on whatever thread runs this runnable.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;

import com.pelrofen.tianshu.imhttp.AbstractMessge;

class ChatMessageSendRunnable implements Runnable{
	final Context context;
	final AbstractMessge message;
	final int type;
	final long time;
	final ChatsDetailFragment fragment;
	
	
	ChatMessageSendRunnable(ChatsDetailFragment fragment, Context context,
			AbstractMessge message, int type, long time) {
		super();
		this.fragment = fragment;
		this.context = context;
		this.message = message;
		this.type = type;
		this.time = time;
	}


	public void run() {
		fragment.doSendMessage(context, message, type, time);
	}
}
