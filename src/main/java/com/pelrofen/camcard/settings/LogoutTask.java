/*
 * Logs out from an activity in stages. LogoutAccountTask.logout runs first with isNewTask false,
 * then account-specific data is removed. Last, onLogoutFinished is posted through an executor; it
 * opens the login screen and closes the activity.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.content.Intent;

import app.util.AppUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrFirstLaunchGuide;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.util.executor.AppExecutors;

public class LogoutTask implements Runnable {
	private Activity activity;
	private String accountName;
	private boolean isRelogin = false;

	/**
	 * This constructor has no flag, so isRelogin defaults to true and local data folders are kept.
	 */
	public LogoutTask(Activity activity, String accountName) {
		super();
		this.activity = activity;
		this.accountName = accountName;
		this.isRelogin = true;
	}

	public LogoutTask(Activity activity, String accountName, boolean bl) {
		super();
		this.activity = activity;
		this.accountName = accountName;
		this.isRelogin = bl;
	}

	@Override
	public void run() {
		Util.d("Logout", "LogoutAccountDataTask onPreExecute");
		LogoutAccountTask.logout(activity, isRelogin, false);
		// A third-party account only clears the in-memory TianShu user info; any other account is
		// removed from the saved-account list.
		if (ThirdLoginCache.isThirdPartyAccount(accountName)) {
			TianShuAPI.getUserInfo().clear();
		} else {
			Util.removeSavedAccount(accountName);
		}
		AppExecutors.getInstance().getExecutor().execute(new LogoutCompleteRunnable(this));
	}

	protected void onLogoutFinished() {
		Util.d("Logout", "LogoutAccountDataTask onPostExecute");
		Util.clearAccountCache(activity);
		AppUtils.saveBooleanPref(activity, "IF_LOGOUT_FOR_GET_HOT_GROUP", true);
		Util.clearAccountCache(activity);
		Intent account = new Intent(activity, LoginAccountActivity.class);
		// The login screen is opened with Login_from set to 120, and this activity then finishes.
		account.putExtra("LoginAccountFragment.Login_from", 120);
		activity.startActivity(account);
		activity.finish();
		BcrApplication app = (BcrApplication) activity.getApplication();
		// Enterprise-enabled apps also launch BcrFirstLaunchGuide; CLEAR_TASK with NEW_TASK
		// empties the task it starts in before starting the guide.
		if (app.isEnterpriseEnabled()) {
			Intent intent = new Intent(activity, BcrFirstLaunchGuide.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}
}
