package com.pelrofen.camcard.discoverymodule.fragments;

import android.content.Context;

import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.HotKeywordResult;

/**
 * Fetches the company search's hot keywords while the discovery tab opens, so the search screen
 * shows them from the cache at once. A failed fetch keeps the earlier cache.
 */
class DiscoveryPreloadRunnable implements Runnable {
    final Context context;

    DiscoveryPreloadRunnable(SCPDiscoveryFragment fragment) {
        this.context = fragment.getActivity() != null ? fragment.getActivity().getApplicationContext() : null;
    }

    @Override
    public void run() {
        if (context == null) {
            return;
        }
        HotKeywordResult result = EnterpriseInfoApi.getInstance().getHotKeywords();
        if (result != null && result.isOk() && result.data != null) {
            CompanyCacheUtil.saveHotKeywordResult(context, result);
        }
    }
}
