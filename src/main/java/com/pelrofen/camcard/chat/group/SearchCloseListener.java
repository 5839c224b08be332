/*
 * Forwards a search-view close to the fragment's closeSearch and returns false, so the
 * SearchView's default close handling still runs.
 */
package com.pelrofen.camcard.chat.group;

import androidx.appcompat.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {
	final GroupMemberListFragment fragment;

	SearchCloseListener(GroupMemberListFragment f) {
		fragment = f;
	}

	@Override
	public boolean onClose() {
		fragment.closeSearch();
		return false;
	}

}
