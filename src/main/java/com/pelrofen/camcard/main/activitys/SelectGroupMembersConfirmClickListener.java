/*
 * Clears the search when there is query text or the search view is iconified; otherwise it
 * collapses the search view, which is then open with an empty query.
 */
package com.pelrofen.camcard.main.activitys;

import android.text.TextUtils;
import android.view.View;

class SelectGroupMembersConfirmClickListener implements View.OnClickListener {
    final SelectGroupMembersActivity activity;

    SelectGroupMembersConfirmClickListener(SelectGroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(this.activity.searchQuery) || this.activity.searchView.isIconified()) {
            this.activity.clearSearch();
        } else {
            this.activity.collapseSearchView();
        }
    }
}
