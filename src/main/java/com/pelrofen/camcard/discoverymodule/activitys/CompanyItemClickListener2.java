/*
 * Handles a click on one row of the related-company list. It reads the company at the stored
 * position from the activity's companies list, builds an enterprise-info request URL from the
 * company id, the host app's user token and the tag "info_cl", and asks the host app to open that
 * URL.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;

import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.SimpleCompanyInfo;

class CompanyItemClickListener2 implements View.OnClickListener {

    private final RelatedCompanesActivity.CompanyAdapter adapter;
    private final int position;

    CompanyItemClickListener2(RelatedCompanesActivity.CompanyAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The element at this index must be a SimpleCompanyInfo, or the cast throws.
        SimpleCompanyInfo info = (SimpleCompanyInfo) adapter.activity.companies.get(position);
        String url = EnterpriseInfoApi.getInstance().buildRequestUrl(info.getId(),
                DiscoveryApplication.hostApp.getUserToken(adapter.activity), "info_cl", null);
        DiscoveryApplication.hostApp.openSearchResult(adapter.activity, url, null);
    }
}
