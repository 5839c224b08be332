/*
 * Applies a hot-keyword reply to the fragment: it sets the search hint from the lead-in text or a
 * default string, and when keywords are present it replaces the fragment's list, resets its index
 * and re-renders.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.enterpriseinfo.HotKeywordResult;

class HotKeywordUpdateRunnable implements Runnable {
    final DiscoveryFragment fragment;
    final HotKeywordResult result;

    HotKeywordUpdateRunnable(DiscoveryFragment fragment, HotKeywordResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        HotKeywordResult.Data data = result.data;
        // Null data leaves both the hint and the keywords unchanged.
        if (data != null) {
            String leadin = data.leadin;
            if (!TextUtils.isEmpty(leadin)) {
                fragment.searchHintView.setText(leadin);
            } else {
                fragment.searchHintView.setText(R.string.cc_cm_search_company_default_hint);
            }
            String[] hotkeys = data.hotkeys;
            // A null or empty keyword array keeps the previous keywords, so only the hint changes.
            if (hotkeys != null && hotkeys.length > 0) {
                fragment.hotKeywords = hotkeys;
                // Reset so rendering starts from the first of the new keywords.
                fragment.hotKeywordIndex = 0;
                fragment.renderHotKeywords(true);
            }
        }
    }
}
