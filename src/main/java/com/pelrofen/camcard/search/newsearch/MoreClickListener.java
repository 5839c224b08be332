/*
 * Click listener for SearchCardMoreActivity that ignores the clicked view and only sets the
 * activity's keyboardPending flag to true.
 */
package com.pelrofen.camcard.search.newsearch;

import android.view.View;

final class MoreClickListener implements View.OnClickListener {
    final SearchCardMoreActivity activity;

    MoreClickListener(SearchCardMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.keyboardPending = true;
    }
}
