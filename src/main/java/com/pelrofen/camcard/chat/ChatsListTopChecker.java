/*
 * Reports whether the chat list sits at its top edge. It returns true only when the looked-up
 * child exists and its top is 0.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

import com.pelrofen.view.Validatable;

class ChatsListTopChecker implements Validatable {
	final ChatsDetailFragment fragment;

	ChatsListTopChecker(ChatsDetailFragment owner) {
		this.fragment = owner;
	}

	@Override
	public boolean isValid() {
		View child = fragment.chats_list.getChildAt(fragment.chats_list.getFirstVisiblePosition());
        // A missing child yields false.
        return child != null && child.getTop() == 0;
    }
}
