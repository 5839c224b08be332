/*
 * Shows the option menu for a long-pressed search result.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;
import android.widget.AdapterView;

class SearchGroupItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final SearchGroupActivity activity;

    SearchGroupItemLongClickListener(SearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions beyond the matched list are skipped, but true is still returned, so the press
        // is consumed either way.
        if (position < this.activity.matchedGroups.size()) {
            this.activity.showChooseOption(this.activity.matchedGroups.get(position));
        }
        return true;
    }
}
