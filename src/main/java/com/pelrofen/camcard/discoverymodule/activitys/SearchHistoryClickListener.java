/*
 * Searches again from a history entry. After the tap is logged, its name is placed in the search
 * view with submit set, which reaches the query submit listener.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;

import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.enterpriseinfo.BaseCompanyInfo;

class SearchHistoryClickListener implements View.OnClickListener {

    final SearchCompanyActivity activity;
    final BaseCompanyInfo info;

    SearchHistoryClickListener(SearchCompanyActivity activity, BaseCompanyInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCCompanySearch", "CCCompanySearch_history",
                LogAgent.json().add("word", info.getName()).get());
        activity.searchView.setQuery(info.getName(), true);
    }
}
