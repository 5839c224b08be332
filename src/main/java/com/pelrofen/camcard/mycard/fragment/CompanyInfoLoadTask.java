/*
 * Looks up a company summary by name and posts the result, with this task's fields, to a
 * CompanyInfoResultRunnable on the activity's UI thread. The progress dialog and mode travel with
 * the task so that runnable can dismiss the dialog and pick the page to open.
 */
package com.pelrofen.camcard.mycard.fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.tianshu.enterpriseinfo.CompanyInfoResult;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import ui.progress.ProgressDialog2;

final class CompanyInfoLoadTask implements Runnable {
    final MeProfileFragment.MODE_GO_COMPANY mode;
    final String companyName;
    final AppCompatActivity activity;
    final ProgressDialog2 progressDialog;

    CompanyInfoLoadTask(String companyName, AppCompatActivity activity,
                        ProgressDialog2 progressDialog, MeProfileFragment.MODE_GO_COMPANY mode) {
        this.companyName = companyName;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.mode = mode;
    }

    @Override
    public void run() {
        final CompanyInfoResult result = EnterpriseInfoApi.getInstance().getSummaryByName(companyName);
        // With a null activity the result is dropped, so nothing dismisses the progress dialog.
        if (activity != null) {
            activity.runOnUiThread(new CompanyInfoResultRunnable(this, result));
        }
    }
}
