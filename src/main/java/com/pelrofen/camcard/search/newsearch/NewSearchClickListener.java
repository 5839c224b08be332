/*
 * Click listener for NewSearchActivity that ignores the clicked view and only sets the activity's
 * keyboardPending flag to true.
 */
package com.pelrofen.camcard.search.newsearch;

import android.view.View;

final class NewSearchClickListener implements View.OnClickListener {
    final NewSearchActivity activity;

    NewSearchClickListener(NewSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.keyboardPending = true;
    }
}
