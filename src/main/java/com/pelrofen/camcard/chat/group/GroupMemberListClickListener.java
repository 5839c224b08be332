/*
 * Forwards every tap to GroupMemberListFragment.access$3200 on the owning fragment and does no
 * other work.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

class GroupMemberListClickListener implements View.OnClickListener {
	final GroupMemberListFragment fragment;
	
	GroupMemberListClickListener(GroupMemberListFragment f) {
		fragment = f;
	}

	@Override
	public void onClick(View v) {
		GroupMemberListFragment.access$3200(fragment);
	}

}
