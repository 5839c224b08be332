/*
 * Empties the search input; the resulting text change runs SearchTextWatcher, which clears
 * searchKey and resets the result views, and the clear button is hidden.
 */
package com.pelrofen.camcard.search;

import android.view.View;

class ClearInputClickListener implements View.OnClickListener {
    final AllSearchContentActivity activity;

    ClearInputClickListener(AllSearchContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchInput.setText(null);
        activity.cleanButton.setVisibility(View.GONE);
    }
}
