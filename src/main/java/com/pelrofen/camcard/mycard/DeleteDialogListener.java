/*
 * Dialog click listener that starts the activity's delete task for its boss user.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class DeleteDialogListener implements DialogInterface.OnClickListener {
	
	final ScanAssistantActivity activity;
	
	DeleteDialogListener(ScanAssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button starts it, since which is not checked; bossUserId is read at click time.
		activity.new BossTask(activity, ScanAssistantActivity.Action.ACTION_DELETE, activity.bossUserId).execute(new String[0]);
	}

}
