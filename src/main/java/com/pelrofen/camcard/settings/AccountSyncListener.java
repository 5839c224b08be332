/*
 * Relays sync-service callbacks to the account screen. Progress starts the sync preference's
 * animation, a failure stops it and picks a UI reaction by status code, and a finished sync
 * forwards its percentage. Every path goes through updateSyncProgress, which does nothing while
 * the activity has no sync preference.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.tsapp.sync.SyncStatus;

class AccountSyncListener implements SyncService.SyncListener {
	final AccountBoxActivity mActivity;

	AccountSyncListener(AccountBoxActivity param) {
		mActivity = param;
	}

	@Override
	public void onProgress(int param) {
		LogAgent.action("OS_AccountSync", "sync", null);
		updateSyncProgress(false, -1);
	}

	@Override
	public void onFailed(SyncStatus status) {
		updateSyncProgress(false, 101);
		// The code comes from getItemCount. The -300 to -302, 206 and -400 cases do nothing beyond
		// stopping the animation above, and any unlisted code shows the generic sync-failed toast.
		switch (status.getItemCount()) {
		case -105:
		case -103:
		case -102:
		case -101:
			mActivity.runOnUiThread(new NetworkErrorToastRunnable(this));
			break;
		case -302:
		case -301:
		case -300:
			break;
		case 222:
			LoginAccountFragment.startLoadingData(mActivity);
			break;
		case 206:
			break;
		case 200:
			mActivity.runOnUiThread(new SyncCompleteRunnable(this));
			break;
		case -400:
			break;
		case -104:
			mActivity.runOnUiThread(new DbFullToastRunnable(this));
			break;
		default:
			mActivity.runOnUiThread(new SyncFailedTask(this));
		}
	}

	@Override
	public void onSynced(SyncStatus status) {
		updateSyncProgress(true, (int) status.getPercent());
	}

	/**
	 * With isFinish false, a progress below 100 starts the animation (-1 from onProgress), and 100
	 * or more stops it (101 from onFailed). A finished update leaves the animation alone and only
	 * forwards the percentage.
	 */
	void updateSyncProgress(boolean isFinish, int progress) {
		if (mActivity.syncPreference != null) {
			if (!isFinish) {
				if (progress < 100)
					mActivity.syncPreference.startAnimation();
				else
					mActivity.syncPreference.stopAnimation();
			}
			mActivity.updateSyncProgress(progress);
		}
	}
}
