package com.pelrofen.isad;

import android.view.View;

/**
 * Applies the ad status on the UI thread: 1 shows the ads, 2 hides them.
 */
class AdStatusRunnable implements Runnable {
    final PelrofenAdView view;
    final int status;

    AdStatusRunnable(PelrofenAdView view, int status) {
        this.view = view;
        this.status = status;
    }

    @Override
    public void run() {
        boolean visible = status == 1;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (PelrofenAdView.adListener != null) {
            PelrofenAdView.adListener.onVisibilityChanged(visible);
        }
    }
}
