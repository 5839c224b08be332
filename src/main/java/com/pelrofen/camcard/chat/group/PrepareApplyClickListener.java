/*
 * Apply-button handler on the group notification screen: logs the tap and shows the dialog
 * fragment that AppUtils.createFragment(1, 4) returns, passing the tapped view's tag as
 * EXTRA_ACTION_ID.
 */
package com.pelrofen.camcard.chat.group;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import app.util.AppUtils;
import com.pelrofen.log.LogAgent2;

class PrepareApplyClickListener implements View.OnClickListener {

	final GroupNotificationActivity activity;

	PrepareApplyClickListener(GroupNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        LogAgent2.logAction(5816);
		// The tag must be an Integer or the cast throws.
		int actionId = (Integer) v.getTag();
        DialogFragment addFragment = (DialogFragment) AppUtils.createFragment(1, 4);
        Bundle args = new Bundle();
        args.putInt("EXTRA_ACTION_ID", actionId);
        addFragment.setArguments(args);
        addFragment.show(activity.getSupportFragmentManager(), "GroupNotificationActivity_prepare");
	}
}
