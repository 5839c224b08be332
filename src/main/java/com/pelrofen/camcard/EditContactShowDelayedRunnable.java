/*
 * Makes the edit screen's alertView visible; its body is the same as EditContactShowRunnable's.
 */
package com.pelrofen.camcard;

import android.view.View;

class EditContactShowDelayedRunnable implements Runnable {
    final EditContactActivity2 activity;

    EditContactShowDelayedRunnable(EditContactActivity2 activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.alertView.setVisibility(View.VISIBLE);
    }
}
