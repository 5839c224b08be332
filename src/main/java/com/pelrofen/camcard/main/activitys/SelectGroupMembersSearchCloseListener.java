/*
 * Clears the activity's search when the search view closes.
 */
package com.pelrofen.camcard.main.activitys;

import androidx.appcompat.widget.SearchView;

class SelectGroupMembersSearchCloseListener implements SearchView.OnCloseListener {
    final SelectGroupMembersActivity activity;

    SelectGroupMembersSearchCloseListener(SelectGroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        this.activity.clearSearch();
        // Returning false lets the search view carry out its default close behavior as well.
        return false;
    }
}
