/*
 * Dialog button handler that starts a LogoutTask for the activity's current account on the shared
 * app executor with the flag set to true, then records analytics event 1130. The task runs off the
 * dialog's click thread.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

import com.pelrofen.camcard.Util;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.executor.AppExecutors;

class LogoutKeepDataListener implements DialogInterface.OnClickListener {
	final AccountBoxActivity mActivity;

	LogoutKeepDataListener(AccountBoxActivity param) {
		mActivity = param;
	}

	public void onClick(DialogInterface dialog, int which) {
		Util.d("AccountBoxActivity", "sync press logout keep data");
		AppExecutors.getInstance().getExecutor().execute(new LogoutTask(mActivity, mActivity.accountName,
				true));
		LogAgent2.logEvent(1130);
	}

}
