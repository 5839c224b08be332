/*
 * Runnable that calls processQueue on the given FileDownloader, on whatever thread runs it.
 */
package com.pelrofen.tsapp.sync;

class SyncRunnable implements Runnable {	
	
	final FileDownloader receiver;

	SyncRunnable(FileDownloader receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.processQueue();
	}			
}
