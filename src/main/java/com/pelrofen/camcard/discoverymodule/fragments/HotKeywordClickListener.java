/*
 * Handles a tap on one hot keyword: logs the action with the keyword and a trace event, then opens
 * SearchCompanyActivity with the keyword and a "hotword" source extra.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;

class HotKeywordClickListener implements View.OnClickListener {
    final DiscoveryFragment fragment;
    final String keyword;

    HotKeywordClickListener(DiscoveryFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View view) {
        LogAgent.action("CCExplore", "CCExplore_hotkey", LogAgent.json().add("hotword", keyword).get());
        LogAgent2.trace(101205);
        // The keyword and its source travel as intent extras; the source value records that the
        // search started from a hot keyword.
        Intent intent = new Intent(fragment.getActivity(), SearchCompanyActivity.class);
        intent.putExtra("EXTRA_KEYWORD_SEARCH", keyword);
        intent.putExtra("EXTAR_SEARCH_COMPANY_FROM", "hotword");
        fragment.startActivity(intent, null);
    }
}
