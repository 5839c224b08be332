package com.pelrofen.camcard.infoflow.view;

class DetailLineCountRunnable implements Runnable {
    final DetailTextView detailView;

    DetailLineCountRunnable(DetailTextView detailtextview1) {
        detailView = detailtextview1;
    }

    public void run() {
        // The toggle is shown (0, View.VISIBLE) from 5 detail lines upward, and hidden (8,
        // View.GONE) below that.
        if (detailView.detailView.getLineCount() >= 5) {
            detailView.toggleButton.setVisibility(0);
        } else {
            detailView.toggleButton.setVisibility(8);
        }
    }
}
