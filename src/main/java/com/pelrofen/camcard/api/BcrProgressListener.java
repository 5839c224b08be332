/*
 * Forwards card recognition progress to the task as stage 1, and returns 0 once the activity is
 * cancelled or finishing, otherwise 1.
 */
package com.pelrofen.camcard.api;

import com.pelrofen.nativelib.BCREngine;

class BcrProgressListener implements BCREngine.BCRProgress {
	final OpenRecognitionActivity.RecognizeTask task;

	BcrProgressListener(OpenRecognitionActivity.RecognizeTask task) {
		this.task = task;
	}

	@Override
	public int onBCRProgress(int pos) {
		task.updateProgress(new Integer[] { 1, pos });
		return task.outer.isCancelledOrFinishing() ? 0 : 1;
	}
}
