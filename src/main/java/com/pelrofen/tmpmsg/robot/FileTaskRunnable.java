package com.pelrofen.tmpmsg.robot;

import android.content.Context;

/**
 * Defers RobotMessageUtil.sendReadFeedback(context, path) so it can run on another thread.
 */
final class FileTaskRunnable implements Runnable {
    
	final Context context;
	final String path;
	
	FileTaskRunnable(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	@Override
	public void run() {
		RobotMessageUtil.sendReadFeedback(context, path);
	}
	
}
