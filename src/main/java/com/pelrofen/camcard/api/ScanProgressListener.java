/*
 * Forwards image processing progress to the task as stage 2, ignoring the stage argument, and
 * returns false once the activity is cancelled or finishing.
 */
package com.pelrofen.camcard.api;

import com.pelrofen.scanner.ScannerEngine;

class ScanProgressListener implements ScannerEngine.ScannerProcessListener {
	final OpenRecognitionActivity.RecognizeTask task;

	ScanProgressListener(OpenRecognitionActivity.RecognizeTask task) {
		this.task = task;
	}

	@Override
	public boolean onProcess(int stage, int pos) {
		task.updateProgress(new Integer[] { 2, pos });
		return task.outer.isCancelledOrFinishing() ? false
				: true;
	}
}
