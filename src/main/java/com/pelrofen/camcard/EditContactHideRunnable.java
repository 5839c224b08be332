/*
 * Hides the edit screen's alertView with GONE, so the view also stops taking layout space; it
 * undoes the two show runnables.
 */
package com.pelrofen.camcard;

import android.view.View;

class EditContactHideRunnable implements Runnable {
    final EditContactActivity2 activity;

    EditContactHideRunnable(EditContactActivity2 activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.alertView.setVisibility(View.GONE);
    }
}
