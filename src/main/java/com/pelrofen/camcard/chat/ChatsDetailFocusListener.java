/*
 * Updates the chat input when its focus changes. Gaining focus switches to the active background,
 * schedules the panel work and syncs the send button; losing focus restores the normal background.
 */
package com.pelrofen.camcard.chat;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.BCRLite.R;

class ChatsDetailFocusListener implements View.OnFocusChangeListener {
	final ChatsDetailFragment fragment;

	ChatsDetailFocusListener(ChatsDetailFragment owner) {
		this.fragment = owner;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			fragment.inputText_container.setBackgroundResource(R.drawable.textfiled_active);
			fragment.postDelayedAction(300);
			// Hides the extra panel 200 ms later; the Handler binds to the current thread's
			// looper.
			new Handler().postDelayed(new ChatsDetailFocusRunnable(this), 200);
			// Send shows only for non-blank text, so input of "  " trims to empty and hides it.
			fragment.showSendButton(!TextUtils.isEmpty(
					fragment.inputEditText.getText().toString().trim()));
			fragment.emotionButton.setSelected(false);
		} else {
			fragment.inputText_container.setBackgroundResource(R.drawable.textfiled_normal);
		}
	}
}
