/*
 * Runs on the UI thread with a company lookup result: it dismisses the task's progress dialog,
 * then opens the company page when the lookup succeeded, or falls back to the company search
 * otherwise. The mode decides both the source tag passed to the URL builder and the flag the
 * search starts with.
 */
package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.enterpriseinfo.CompanyInfoResult;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;

class CompanyInfoResultRunnable implements Runnable {
    final CompanyInfoLoadTask task;
    final CompanyInfoResult result;

    CompanyInfoResultRunnable(CompanyInfoLoadTask task, CompanyInfoResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // A failure while dismissing is only printed, so the navigation below still runs.
        try {
            task.progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success needs status 1 and non-null data; any other status, or status 1 with null data,
        // goes to the search branch.
        if (result.status == 1 && result.data != null) {
            String loadUrl;
            // PERSONNAL builds the url with source "me"; every other mode uses "cardview", and
            // only CARD_VIEW also records a trace event.
            if (task.mode == MeProfileFragment.MODE_GO_COMPANY.PERSONNAL) {
                loadUrl = EnterpriseInfoApi.getInstance().buildRequestUrl(
                        result.data._id, CloudUtil.getProfileKey(task.activity), "me", null);
            } else {
                if (task.mode == MeProfileFragment.MODE_GO_COMPANY.CARD_VIEW) {
                    LogAgent2.trace(101239);
                }
                loadUrl = EnterpriseInfoApi.getInstance().buildRequestUrl(
                        result.data._id, CloudUtil.getProfileKey(task.activity), "cardview", null);
            }

            // An anonymous user's search page gets the same company page.
            final String url = loadUrl;
            BcrApplication.showCompanyInfo(
                    task.activity, task.activity.getSupportFragmentManager(),
                    loadUrl, (Util.isAnonymousUser(task.activity) ? new CompanySearchResultFragment.UrlProvider() {
                        @Override
                        public String getUrl() {
                            return url;
                        }
                    } : null));
        } else {
            // The fallback search gets true only in PERSONNAL mode; CARD_VIEW additionally records
            // its own trace event before searching.
            if (task.mode == MeProfileFragment.MODE_GO_COMPANY.PERSONNAL) {
                MeProfileFragment.gotoSearchCompany(task.activity, task.companyName, true);
            } else {
                if (task.mode == MeProfileFragment.MODE_GO_COMPANY.CARD_VIEW) {
                    LogAgent2.trace(101240);
                }
                MeProfileFragment.gotoSearchCompany(task.activity, task.companyName, false);
            }
        }
    }
};
