/*
 * Reacts to a tap on a group-member action view. It logs an event, gets a dialog fragment from the
 * chat callbacks, passes it the action id read from the view's tag, and shows it over the member
 * list.
 */
package com.pelrofen.camcard.chat.group;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.log.LogAgent2;

class GroupMemberActionClickListener implements View.OnClickListener {
	final GroupMemberListFragment fragment;
	
	GroupMemberActionClickListener(GroupMemberListFragment f) {
		fragment = f;
	}

	@Override
	public void onClick(View v) {
		// The tag must hold an Integer, because unboxing a missing tag throws a
		// NullPointerException.
		int action = (Integer) v.getTag();

		LogAgent2.logEvent(100528);

        DialogFragment dialog = (DialogFragment) ChatCallbackHolder.getInstance()
				.getCallbacks().createFragment(1, 3);
        Bundle args = new Bundle();
        args.putInt("EXTRA_ACTION_ID", action);
        dialog.setArguments(args);
        dialog.show(fragment.getFragmentManager(),
                "GroupMemberListFragment_prepare");
	}

}
