/*
 * Handles messages for the member list on the thread whose looper it is bound to. Code 100 redraws
 * the list, and code 101 passes msg.obj as a String and msg.arg1 to showAddResult. Any other code
 * is ignored.
 */
package com.pelrofen.camcard.chat.group;

import android.os.Handler;
import android.os.Message;

class GroupMemberListHandler extends Handler {
	final GroupMemberListFragment fragment;
	
	GroupMemberListHandler(GroupMemberListFragment f) {
		fragment = f;
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		if (what == 100) {
			fragment.adapter.notifyDataSetChanged();
		} else if (what == 101) {
			String message = (String) msg.obj;
			int added = msg.arg1;
			fragment.showAddResult(message, added);
		} 
	}
    
}
