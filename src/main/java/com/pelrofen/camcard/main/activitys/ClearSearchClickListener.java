/*
 * Click handler for the clear control of SearchGroupActivity. It empties the search input, then
 * hides cleanButton with GONE so it takes no layout space.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final SearchGroupActivity activity;

    ClearSearchClickListener(SearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchInput.setText("");
        activity.cleanButton.setVisibility(View.GONE);
    }
}
