/*
 * Looks up company info for a keyword on a background thread, then posts a CompanyPageOpener with
 * the result to the UI thread. goToCompany builds it with a progress dialog that is already shown
 * and starts it on a new thread. CompanyPageOpener and CompanyUrlProvider read its fields.
 */
package com.pelrofen.camcard.mycard.fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.tianshu.enterpriseinfo.CompanyInfoResult;

import enterprise.EnterpriseApi;

import progress.ProgressDialog;

final class CompanyLookupTask implements Runnable {

    final AppCompatActivity activity;
    final String keyword;
    final ProgressDialog progressDialog;
    final MeProfileFragmentNew.MODE_GO_COMPANY company;

    CompanyLookupTask(final String keyword,
                      final AppCompatActivity activity,
                      final ProgressDialog progressDialog,
                      final MeProfileFragmentNew.MODE_GO_COMPANY mode) {
        this.keyword = keyword;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.company = mode;
    }

    @Override
    public final void run() {
        // This network query blocks, which is why goToCompany starts the task on its own thread.
        CompanyInfoResult result = EnterpriseApi.getInstance().queryCompanyInfo(this.keyword);
        // Without an activity nothing is posted, so neither the company page nor the search opens.
        if (activity != null) {
            this.activity.runOnUiThread(new CompanyPageOpener(this, result));
        }
    }
}
