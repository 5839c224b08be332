/*
 * Clears the member search box of AtGroupMemberActivity, but only when it already holds text; the
 * false argument sets the query without submitting it.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

// 搜索框有输入时清空输入
class AtGroupMemberClickListener implements View.OnClickListener {
	final AtGroupMemberActivity activity;

	AtGroupMemberClickListener( AtGroupMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.searchView.getQuery().length() > 0) {
			activity.searchView.setQuery("", false);
		}
	}
}
