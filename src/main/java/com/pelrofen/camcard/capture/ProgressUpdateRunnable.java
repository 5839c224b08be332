/*
 * Shows the fragment's progress bar and sets it to ten times the given step, so 7 becomes 70. It
 * changes views, so it must run on the UI thread.
 */
package com.pelrofen.camcard.capture;

import android.view.View;

class ProgressUpdateRunnable implements Runnable {
    final CaptureFragment.RecognizeTask handler;
    final int progress;

    ProgressUpdateRunnable(CaptureFragment.RecognizeTask handler, int progress) {
        this.handler = handler;
        this.progress = progress;
    }

    @Override
    public void run() {
        handler.fragment.progressBar.setProgress(progress * 10);
        handler.fragment.progressBar.setVisibility(View.VISIBLE);
    }
}
