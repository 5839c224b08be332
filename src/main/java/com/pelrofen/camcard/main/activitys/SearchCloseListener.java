/*
 * Resets the member activity's search when the search view closes. Returning false lets the view
 * still run its own close handling.
 */
package com.pelrofen.camcard.main.activitys;

import androidx.appcompat.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {

    private final SelectGroupMembersActivity activity;

    SearchCloseListener(SelectGroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.resetSearch();
        return false;
    }
}
