/*
 * Runs the suggestion lookup for the typed text off the UI thread through Android's Filter, then
 * replaces the adapter's rows with the results. performFiltering picks the source by the adapter's
 * mode, records the text on the activity and returns every name found; publishResults trims them
 * to ten rows and tells the list whether anything came back.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.text.TextUtils;
import android.widget.Filter;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.tianshu.enterpriseinfo.BaseCompanyInfo;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.FuzzySearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the typed company (the company search's names) or title (the server's
 * suggestions), at most ten; the typed text is kept for the rows to highlight.
 */
class SuggestFilter extends Filter {
    final FastCreateMyCardActivity.SuggestAdapter adapter;

    SuggestFilter(FastCreateMyCardActivity.SuggestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        List<String> names = new ArrayList<String>();
        if (constraint != null) {
            String key = constraint.toString();
            // Stored before the lookup, so the activity holds the typed text even when the search
            // finds nothing.
            adapter.activity.searchKeyword = key;
            // Any mode other than "company", null included, takes the server's suggestions.
            if ("company".equals(adapter.mode)) {
                FuzzySearchResult result = EnterpriseInfoApi.getInstance().getAutoComplete(key);
                // A null reply, data or items list leaves the list empty; null or nameless entries
                // are skipped.
                if (result != null && result.data != null && result.data.items != null) {
                    for (BaseCompanyInfo item : result.data.items) {
                        if (item != null && !TextUtils.isEmpty(item.getName())) {
                            names.add(item.getName());
                        }
                    }
                }
            } else {
                names.addAll(CardServiceApi.searchSuggestions(key));
            }
        }
        results.values = names;
        results.count = names.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.clear();
        List<String> names = (List<String>) results.values;
        // Only the first ten are added: with 14 names, count stays 14 and rows 0 to 9 appear.
        for (int i = 0; names != null && i < names.size() && i < 10; i++) {
            adapter.add(names.get(i));
        }
        // A null constraint gives count 0, so the list is invalidated rather than refreshed.
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
