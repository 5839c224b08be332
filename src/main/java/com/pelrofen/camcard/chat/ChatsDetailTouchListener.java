/*
 * Closes the chat input mode on each touch-down.
 */
package com.pelrofen.camcard.chat;

import android.view.MotionEvent;
import android.view.View;

class ChatsDetailTouchListener implements View.OnTouchListener {
	final ChatsDetailFragment fragment;

	ChatsDetailTouchListener(ChatsDetailFragment owner) {
		this.fragment = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fragment.closeInputMode();
		}
		// Never consumes the event, so the touched view still handles it as usual.
		return false;
	}
}
