/*
 * Opens the detail page for a tapped company in a result list, passing the owning search activity
 * and its current keyword to the host app.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.tianshu.enterpriseinfo.CheckSearchResult;

class CompanyItemClickListener implements AdapterView.OnItemClickListener {
    final CompanyDeepSearchActivity activity;

    CompanyItemClickListener(CompanyDeepSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must hold a CheckSearchCompanyInfo at every position, or this cast throws.
        CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo item =
                (CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo) parent.getItemAtPosition(position);
        DiscoveryApplication.hostApp.openCompanyDetail(
                activity, item, activity.keyword);
    }
}
