/*
 * Removes the long-pressed history entry from the activity's searchHistory when the delete button
 * is tapped, then redraws the history.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.DialogInterface;

class DeleteHistoryDialogListener implements DialogInterface.OnClickListener {

    final SearchHistoryLongClickListener outer;

    DeleteHistoryDialogListener(SearchHistoryLongClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.activity.searchHistory.remove(outer.info);
        outer.activity.refreshSearchHistory();
    }
}
