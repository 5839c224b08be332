/*
 * Keeps the send button in step with the chat input; the button shows only while the trimmed text
 * is non-empty.
 */
package com.pelrofen.camcard.chat;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ChatsInputWatcher implements TextWatcher {
	final ChatsDetailFragment fragment;

	ChatsInputWatcher(ChatsDetailFragment owner) {
		this.fragment = owner;
	}

	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		// Both callbacks read the edit text itself rather than s, so each checks the text held at
		// that moment; afterTextChanged does nothing.
		fragment.showSendButton(!TextUtils.isEmpty(
				fragment.inputEditText.getText().toString().trim()));
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		fragment.showSendButton(!TextUtils.isEmpty(
				fragment.inputEditText.getText().toString().trim()));
	}
}
