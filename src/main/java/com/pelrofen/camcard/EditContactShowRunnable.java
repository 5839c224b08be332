/*
 * Makes the edit screen's alertView visible again, undoing the GONE set by
 * EditContactHideRunnable.
 */
package com.pelrofen.camcard;

import android.view.View;

class EditContactShowRunnable implements Runnable {
    final EditContactActivity2 activity;

    EditContactShowRunnable(EditContactActivity2 activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.alertView.setVisibility(View.VISIBLE);
    }
}
