/*
 * Dialog button handler that, on confirmation, deletes the one notification row whose _id matches
 * the id it was built with.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

import app.util.AppUtils;
import com.pelrofen.camcard.provider.CardContract;

class DeleteNotificationClickListener implements android.content.DialogInterface.OnClickListener {

	final GroupNotificationActivity activity;

	final long notificationId;

	DeleteNotificationClickListener(GroupNotificationActivity activity, long notificationId) {
		this.activity = activity;
		this.notificationId = notificationId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // The id is concatenated into the selection, so no selection args are passed; the delete
        // runs on the calling thread and its row count is ignored.
        activity.getContentResolver().delete(CardContract.Notify.CONTENT_URI, AppUtils.concatStringLong("_id=", notificationId), null);
	}
}
