/*
 * Searches a hot-search word. After the tap is logged, setQuery with submit set to true hands the
 * word to the search view's query submit listener, as if it had been typed and confirmed.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;

import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;

class HotSearchClickListener implements View.OnClickListener {

    final SearchCompanyActivity activity;
    final String keyword;

    HotSearchClickListener(SearchCompanyActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCCompanySearch", "CCCompanySearch_hotsearch",
                LogAgent.json().add("word", keyword).get());
        LogAgent2.trace(101207);
        activity.searchView.setQuery(keyword, true);
    }
}
