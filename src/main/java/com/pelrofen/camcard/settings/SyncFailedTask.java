/*
 * UI-thread runnable that resets the account screen's sync progress to -1 and shows a short
 * sync-failed toast.
 */
package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class SyncFailedTask implements Runnable {
	final AccountSyncListener mOwner;

	SyncFailedTask(AccountSyncListener param) {
		mOwner = param;
	}

	public void run() {
		AccountBoxActivity owner = mOwner.mActivity;
		owner.updateSyncProgress(-1);
		Toast.makeText(owner, R.string.c_common_sync_failed, Toast.LENGTH_SHORT).show();
	}
}
