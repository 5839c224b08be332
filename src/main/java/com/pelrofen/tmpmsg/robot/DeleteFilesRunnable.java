package com.pelrofen.tmpmsg.robot;

import android.content.Context;

/**
 * Defers RobotMessageUtil.feedback2Server(context) so it can run on another thread.
 */
final class DeleteFilesRunnable implements Runnable {
	
	final Context context;
	
	DeleteFilesRunnable(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		RobotMessageUtil.feedback2Server(context);
	}

}
