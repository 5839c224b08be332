/*
 * Handles long presses on message bubbles. Outside multi-select it stops voice playback and asks
 * the action listener to delete the message at the tagged position.
 */
package com.pelrofen.camcard.chat;

import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

class ChatMessageLongClickListener implements View.OnLongClickListener {
	final ChatListAdapter owner;

	ChatMessageLongClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		// In multiple-choice mode the press is left unconsumed, so the list's own selection
		// handling gets it.
		if (owner.listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
			return false;
		}
		owner.stopVoicePlayback();
		int position = (Integer) v.getTag(R.id.container_chatting_item_msg_text);
		if (owner.actionListener != null) {
			owner.actionListener.onMessageDelete(position);
		}
		if (v instanceof TextView) {
			// Marks the text view as long-clicked and clears its text selection, so no highlight
			// is left after the press.
			v.setTag(v.getId(), "LongClick");
			Selection.removeSelection((Spannable) (((TextView) v).getText()));
		}
		return true;
	}
}
