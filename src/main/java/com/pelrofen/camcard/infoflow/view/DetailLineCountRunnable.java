package com.pelrofen.camcard.infoflow.view;

import android.view.View;

class DetailLineCountRunnable implements Runnable {
    final DetailTextView detailView;

    DetailLineCountRunnable(DetailTextView detailTextView) {
        detailView = detailTextView;
    }

    public void run() {
        // The toggle is shown from 5 detail lines upward, and hidden below that.
        if (detailView.detailView.getLineCount() >= 5) {
            detailView.toggleButton.setVisibility(View.VISIBLE);
        } else {
            detailView.toggleButton.setVisibility(View.GONE);
        }
    }
}
