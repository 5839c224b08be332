/*
 * Closes the search activity when the toolbar back view is tapped, returning to the previous
 * screen.
 */
package com.pelrofen.camcard.search;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final AllSearchContentActivity activity;

    BackClickListener(AllSearchContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
