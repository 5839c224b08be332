/*
 * On a tap, if the activity's search view is already expanded, turns off its iconified-by-default
 * setting.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

class SearchViewClickListener implements View.OnClickListener {
    final AtGroupMemberActivity activity;

    SearchViewClickListener(AtGroupMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if ( !activity.searchView.isIconified() ) {
            activity.searchView.setIconifiedByDefault(false);
        }
    }
}
