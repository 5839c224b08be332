/*
 * Drives the company search view. Text under two trimmed characters returns to the history screen;
 * longer text is stored as the keyword and restarts historyTimer. Submitting saves the query to
 * history and searches for it.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.logagent.LogAgent;

class SearchQueryTextListener implements SearchView.OnQueryTextListener {

    final SearchCompanyActivity activity;

    SearchQueryTextListener(SearchCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Cancelled on every change and restarted only for text of two or more characters, so fast
        // typing keeps it from firing.
        activity.historyTimer.cancel();
        if (newText != null) {
            newText = newText.trim();
        }
        if (newText == null
                || newText.length() < 2) {
            if (activity.historyLayout.getVisibility() == View.VISIBLE) {
                LogAgent.action("CCCompanySearch", "CCCompanySearch_cancel", null);
            } else {
                LogAgent.action("CCCompanySearchResult", "CCCompanySearchResult_cancel", null);
            }
            activity.keyword = null;
            activity.refreshSearchHistory();
            activity.fragmentLayout.setVisibility(View.GONE);
            activity.historyLayout.setVisibility(View.VISIBLE);
        } else {
            activity.keyword = newText;
            activity.historyTimer.start();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (activity.searchView != null) {
            activity.searchView.clearFocus();
        }
        // The length check uses the trimmed query. For example, " a " counts as one character and
        // gets the toast unless fromPersonalCenter is set. The untrimmed query is what gets saved
        // and searched.
        if (query.trim().length() < 2
                && !activity.fromPersonalCenter) {
            Toast.makeText(activity, R.string.cc650_search_too_less_char_tips, Toast.LENGTH_SHORT).show();
        } else {
            activity.historyTimer.cancel();
            SearchCompanyActivity.addKeywordToHistory(activity, query);
            activity.refreshSearchHistory();
            SearchCompanyActivity.searchKeyword(activity, query);
        }
        return true;
    }
}
