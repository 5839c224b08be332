/*
 * Click handler for the search icon. When the query is null or empty and the view is expanded, it
 * collapses the search; in every other case it resets it.
 */
package com.pelrofen.camcard.main.activitys;

import android.text.TextUtils;
import android.view.View;

class SearchIconClickListener implements View.OnClickListener {

    private final SelectGroupMembersActivity activity;

    SearchIconClickListener(SelectGroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(activity.searchQuery) && !activity.searchView.isIconified()) {
            activity.collapseSearch();
        } else {
            activity.resetSearch();
        }
    }
}
