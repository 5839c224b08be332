/*
 * Runs off the UI thread to look up related companies for a list of names, in batches of ten. Each
 * batch that returns data is appended to the activity's companies list, and ShowCompanyListTask is
 * then posted to the UI thread. If no batch returns data, PrepayFailedTask is posted instead.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.tianshu.enterpriseinfo.RelatedCompanyList;
import com.pelrofen.tianshu.enterpriseinfo.SimpleCompanyInfo;

import java.util.ArrayList;
import java.util.Arrays;

class CompanyQueryTask implements Runnable{

    /*package*/ final RelatedCompanesActivity activity;
    private final String [] companyNames;

    CompanyQueryTask(RelatedCompanesActivity activity, String [] companyNames) {
        this.activity = activity;
        this.companyNames = companyNames;
    }

    @Override
    public void run() {
        int count = companyNames.length;
        boolean hasResult = false;
        // With 23 names the batches are 0–9, 10–19, then 20–22.
        int section = 10;
        for (int i = 0; i < count; i += section) {
            // This is the size of the current batch: 10, except for a shorter last batch. For
            // example, min(10, 23 − 20) = 3.
            int shortCircuit = Math.min(section, count - i);
            RelatedCompanyList list = CardServiceApi.fetchRelatedCompanies(
                    Arrays.copyOfRange(companyNames, i, i + shortCircuit));
            if (list != null && list.data != null) {
                hasResult = true;
                // Results add up across batches, and companies is not cleared beforehand.
                activity.companies.addAll(new ArrayList<SimpleCompanyInfo>(Arrays.asList(list.data)));
                activity.runOnUiThread(new ShowCompanyListTask(this));
            }
        }

        // An empty companyNames array skips the loop, so the failure task is posted.
        if (!hasResult) {
            activity.runOnUiThread(new PrepayFailedTask(this));
        }
    }
}
