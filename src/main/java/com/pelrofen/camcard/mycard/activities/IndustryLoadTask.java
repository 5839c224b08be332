/*
 * Loads the first-level industry list in the background, then on the main thread stores it on the
 * fragment and shows it.
 */
package com.pelrofen.camcard.mycard.activities;

import android.os.AsyncTask;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.connection.IndustryList;

class IndustryLoadTask extends AsyncTask<Void, Void, IndustryList.IndustryInfo[]> {
    final ChooseIndustryActivity.IndustryLevelOneFragment host;

    IndustryLoadTask(ChooseIndustryActivity.IndustryLevelOneFragment host) {
        this.host = host;
    }

    @Override
    protected IndustryList.IndustryInfo[] doInBackground(Void[] params) {
        return host.loadIndustries();
    }

    @Override
    protected void onPostExecute(IndustryList.IndustryInfo[] result) {
        host.industries = result;
        // The adapter is built only while the activity exists and is not finishing; otherwise the
        // previous adapter stays.
        if ((host.getActivity() != null) && (!host.getActivity().isFinishing())) {
            host.adapter = host.new IndustryItemAdapter(host.getActivity(), R.layout.industry_item, host.industries);
        }
        // A null or empty result leaves the list untouched and skips loading relevant industries.
        if ((host.industries != null) && (host.industries.length > 0)) {
            host.listView.setAdapter(host.adapter);
            host.loadRelevantIndustries();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
