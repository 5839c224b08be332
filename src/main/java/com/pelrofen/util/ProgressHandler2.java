/*
 * Sets an UpgradeTask's progress dialog to arg1, the number of lines processed, for each
 * PROGRESS_MSG message, but only while the dialog is showing.
 */
package com.pelrofen.util;

import android.os.Handler;
import android.os.Message;

import app.util.AppUtils;

class ProgressHandler2 extends Handler {
	 final InitUtil.UpgradeTask task;
	
	 ProgressHandler2(InitUtil.UpgradeTask upgradeTask, InitUtil initUtil) {
		task = upgradeTask;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == InitUtil.PROGRESS_MSG) {
			int step = msg.arg1;
			AppUtils.logStringInt("step=",step, "InitUtil");
			if(task.progressDialog.isShowing()){
			   task.progressDialog.setProgress(step);
			}
		}
	}
}
