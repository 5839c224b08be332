package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tianshu.exception.TianShuException;

/**
 * The receiver argument is not kept; only the application is used.
 */
class ApplicationTask implements Runnable {
	final BcrApplication application;

	ApplicationTask(ConnectiveReceiver connectiveReceiver,
			BcrApplication application) {
		this.application = application;
	}

	@Override
	public void run() {	
		BcrApplication application = this.application;
		// A sync failure is logged, not rethrown, so the running thread ends normally.
		try {
			application.syncFullCode();
		} catch (TianShuException e) {
			e.printStackTrace();
		}
	}
}
