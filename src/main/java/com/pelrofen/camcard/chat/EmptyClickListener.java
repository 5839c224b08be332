/*
 * Click listener with no effect; its constructor keeps nothing.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
	EmptyClickListener(ChatListAdapter owner) { }

	@Override
	public void onClick(View v) { }
}
