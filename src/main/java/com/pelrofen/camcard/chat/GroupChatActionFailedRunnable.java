/*
 * Shows the action-failed dialog on the short-card activity, with one OK button and no listener.
 * ShortCardBlackRunnable posts it with runOnUiThread when the block update fails.
 */
package com.pelrofen.camcard.chat;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;

class GroupChatActionFailedRunnable implements Runnable {
	final ShortCardBlackRunnable holder;

	GroupChatActionFailedRunnable(ShortCardBlackRunnable owner) {
		this.holder = owner;
	}

	@Override
	public void run() {
		AppUtils.showDialogThreeButtons(
				new AlertDialog.Builder(holder.owner),
				R.string.c_msg_groupchat_title_action_failed,
				R.string.c_msg_groupchat_msg_action_failed,
				R.string.ok_button, null);
	}
}
