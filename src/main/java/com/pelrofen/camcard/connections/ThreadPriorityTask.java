package com.pelrofen.camcard.connections;

import android.os.Process;

import com.pelrofen.camcard.connections.entity.ConnectionItem2;

class ThreadPriorityTask implements Runnable {
	final NewCardsActivity activity;
	final ConnectionItem2 item;

	ThreadPriorityTask(NewCardsActivity activity, ConnectionItem2 item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		// Drops this worker thread to background priority before processing, so the UI thread is
		// favoured.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		activity.doExchangeRequest(item);
	}
}
