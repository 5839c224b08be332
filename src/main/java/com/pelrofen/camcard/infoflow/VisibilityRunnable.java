/*
 * Runnable that sets the stored view to VISIBLE each time it runs.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;

class VisibilityRunnable implements Runnable {

    final View view;

    VisibilityRunnable(OrderContentActivity activity, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
    }
}
