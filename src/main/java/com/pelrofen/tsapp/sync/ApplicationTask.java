/*
 * Runnable that asks the given application for a full-code sync, printing the stack trace of any
 * TianShuException instead of letting it escape the thread.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tianshu.exception.TianShuException;

class ApplicationTask implements Runnable {
	final BcrApplication application;

	ApplicationTask(ConnectiveReceiver connectiveReceiver,
			BcrApplication application) {
		this.application = application;
	}

	@Override
	public void run() {	
		try {
			this.application.syncFullCode();
		} catch (TianShuException e) {
			e.printStackTrace();
		}
	}
}
