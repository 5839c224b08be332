/*
 * Rebuilds the company page URL on demand from the lookup held by a CompanyPageOpener, using the
 * same branches as that class's success path. The user id is read each time getUrl runs, not when
 * the provider is created. A CARD_VIEW lookup records its log event again on every call.
 */
package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;

import com.pelrofen.camcard.mycard.fragment.MeProfileFragmentNew.MODE_GO_COMPANY;

import boss.BossHelper;

import enterprise.EnterpriseApi;

import com.pelrofen.log.LogAgent2;

final class CompanyUrlProvider implements CompanySearchResultFragment.UrlProvider {
    final CompanyPageOpener opener;

    CompanyUrlProvider(CompanyPageOpener pageOpener) {
        this.opener = pageOpener;
    }

    @Override
    public final String getUrl() {
        CompanyPageOpener pageOpener = opener;
        String url = null;
        if (pageOpener.lookupTask.company == MODE_GO_COMPANY.PERSONNAL) {
            url = EnterpriseApi.getInstance().getCompanyUrl(pageOpener.result.data._id, BossHelper.getUserId(pageOpener.lookupTask.activity), "me", null);
        } else {
            if (pageOpener.lookupTask.company == MODE_GO_COMPANY.CARD_VIEW) {
                LogAgent2.record(101239);
            }
            url = EnterpriseApi.getInstance().getCompanyUrl(pageOpener.result.data._id, BossHelper.getUserId(pageOpener.lookupTask.activity), "cardview", null);
        }

        return url;
    }
}
