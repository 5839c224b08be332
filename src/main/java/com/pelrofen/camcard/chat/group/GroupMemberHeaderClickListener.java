/*
 * Forwards a tap on the member header to the header's listener's showAllMembers, and does nothing
 * while no listener is set.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

class GroupMemberHeaderClickListener implements View.OnClickListener {
	final GroupMemberHeader header;
	
	GroupMemberHeaderClickListener(GroupMemberHeader h) {
		header = h;
	}

	@Override
	public void onClick(View v) {
		if (header.listener != null) {
			header.listener.showAllMembers();
		}
	}

}
