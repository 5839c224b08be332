/*
 * Runs on the UI thread after a lookup. It closes the progress dialog, then opens the company
 * detail page for a successful result or falls back to company search. The page URL is tagged "me"
 * for PERSONNAL and "cardview" otherwise. Anonymous users also get a CompanyUrlProvider that can
 * rebuild that URL later from the same lookup.
 */
package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragmentNew.MODE_GO_COMPANY;
import com.pelrofen.tianshu.enterpriseinfo.CompanyInfoResult;

import boss.BossHelper;

import enterprise.EnterpriseApi;

import com.pelrofen.log.LogAgent2;

final class CompanyPageOpener implements Runnable {

    final CompanyLookupTask lookupTask;
    final CompanyInfoResult result;

    CompanyPageOpener(final CompanyLookupTask task, final CompanyInfoResult result) {
        this.lookupTask = task;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            // Any exception from dismissing is only printed, so the navigation below still runs.
            lookupTask.progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result.status == 1 && result.data != null) {
            // jump to company detail page
            String url = null;
            if (lookupTask.company == MeProfileFragmentNew.MODE_GO_COMPANY.PERSONNAL) {
                url = EnterpriseApi.getInstance().getCompanyUrl(result.data._id, BossHelper.getUserId(lookupTask.activity), "me", null);
            } else {
                if (lookupTask.company == MODE_GO_COMPANY.CARD_VIEW) {
                    LogAgent2.record(101239);
                }
                url = EnterpriseApi.getInstance().getCompanyUrl(result.data._id, BossHelper.getUserId(lookupTask.activity), "cardview", null);
            }
            BcrApplication.showCompanyInfo(lookupTask.activity, lookupTask.activity.getSupportFragmentManager(),
                    url, Util.isAnonymousUser(lookupTask.activity) ?
                            new CompanyUrlProvider(this) : null);
            return;
        } else {
            // On failure, PERSONNAL opens a personal-center search and returns. CARD_VIEW first
            // logs its event, then it and OTHER reach the plain search at the end.
            if (lookupTask.company == MODE_GO_COMPANY.PERSONNAL) {
                MeProfileFragmentNew.startSearchCompany(this.lookupTask.activity, this.lookupTask.keyword, true);
                return;
            }
            if (this.lookupTask.company == MODE_GO_COMPANY.CARD_VIEW) {
                LogAgent2.record(101240);
            }
        }

        MeProfileFragmentNew.startSearchCompany(this.lookupTask.activity, this.lookupTask.keyword, false);
    }
}
