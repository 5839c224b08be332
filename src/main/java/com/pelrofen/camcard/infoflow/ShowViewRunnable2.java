/*
 * Runnable that sets its stored view to VISIBLE when run.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;

class ShowViewRunnable2 implements Runnable {

    final View view;

    ShowViewRunnable2(OrderContentActivity activity, View view) {
        this.view = view;
    }

    public void run() {
        view.setVisibility(View.VISIBLE);
    }
}
