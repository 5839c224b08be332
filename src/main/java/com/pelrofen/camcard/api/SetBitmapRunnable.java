/*
 * Shows the decoded preview bitmap in the activity's card image view; it is posted through
 * runOnUiThread because views belong to the UI thread.
 */
package com.pelrofen.camcard.api;

import android.graphics.Bitmap;

class SetBitmapRunnable implements Runnable {
	final OpenRecognitionActivity.RecognizeTask task;
	final Bitmap bitmap;

	SetBitmapRunnable(OpenRecognitionActivity.RecognizeTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		task.outer.cardImageView.setImageBitmap(bitmap);
	}
}
