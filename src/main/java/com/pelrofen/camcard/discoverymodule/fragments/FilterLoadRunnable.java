/*
 * Reads the stored advance-search filter to get its version, asks EnterpriseInfoApi for the filter
 * at that version, and stores the reply only when it is ok and holds at least one filter entry.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import androidx.fragment.app.Fragment;

import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.tianshu.enterpriseinfo.AdvanceSearchFilter;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;

/** Refreshes the cached advance-search filter for the fragment that shows it. */
class FilterLoadRunnable implements Runnable {
    final Fragment fragment;

    FilterLoadRunnable(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AdvanceSearchFilter filter = CompanyCacheUtil.getAdvanceSearchFilter(fragment.getActivity());
        // Version 0 is sent when nothing usable is stored, such as no stored filter or an empty
        // filter array.
        int version = 0;
        if (filter != null
                && filter.data != null
                && filter.data.filter != null
                && filter.data.filter.length > 0) {
            version = filter.data.filter_version;
        }
        filter = EnterpriseInfoApi.getInstance().getAdvanceFilter(version);
        // A failed or empty reply leaves the stored filter as it was.
        if (filter != null
                && filter.isOk()
                && filter.data != null
                && filter.data.filter != null
                && filter.data.filter.length > 0) {
            CompanyCacheUtil.saveAdvanceSearchFilter(fragment.getActivity(), filter);
        }
    }
}
