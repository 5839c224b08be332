/*
 * Resets the company search screen when the search view closes. It logs a cancel against whichever
 * page is visible, clears the keyword, refreshes the history and swaps the result area back to the
 * history layout.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.pelrofen.logagent.LogAgent;

class SearchCloseListener implements SearchView.OnCloseListener {

    final SearchCompanyActivity activity;

    SearchCloseListener(SearchCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        if (activity.historyLayout.getVisibility() == View.VISIBLE) {
            LogAgent.action("CCCompanySearch", "CCCompanySearch_cancel", null);
        } else {
            LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_cancel", null);
        }
        activity.keyword = null;
        activity.refreshSearchHistory();
        activity.fragmentLayout.setVisibility(View.GONE);
        activity.historyLayout.setVisibility(View.VISIBLE);
        // Returning true tells SearchView the close was handled, so it does not clear and collapse
        // itself.
        return true;
    }
}
