/*
 * Accept-button handler for a group notification row: logs the tap and runs
 * ProcessNotificationTask with action 1 and no note for the tapped item.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

import com.pelrofen.log.LogAgent2;

class MemberActionClickListener implements View.OnClickListener {

	final GroupNotificationActivity activity;

	MemberActionClickListener(GroupNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        LogAgent2.logAction(100524);
		// The tag must be an Integer row index into activity.items, or the cast or the lookup
		// throws.
		int idx = (Integer) v.getTag();
		GroupNotificationActivity.NotificationItem item = activity.items.get(idx);
		activity.new ProcessNotificationTask(1,
				null, item).execute();
	}

}
