package com.pelrofen.BCRLite;

/**
 * Weekly refresh of the free edition's capture limits from the server, off the UI thread.
 */
class UpdateCheckTask implements Runnable {
	final MainActivity activity;

	UpdateCheckTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		((CCApplication) activity.getApplication()).updateCardLimit(true, false, false);
	}
}
