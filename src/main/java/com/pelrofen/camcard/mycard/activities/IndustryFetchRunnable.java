/*
 * Fetches the user's relevant industries from the server off the main thread and writes them to
 * the myReleventIndustry cache file. It then hands them to the UI thread, where
 * IndustryUpdateRunnable compares them with the industry this runnable was given. Any failure is
 * only printed, including the exception thrown when the fragment has no activity.
 */
package com.pelrofen.camcard.mycard.activities;

import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.data.MyReleventIndustry;
import com.pelrofen.tianshu.TianShuAPI;

class IndustryFetchRunnable implements Runnable {
    final ChooseIndustryActivity.IndustryLevelOneFragment host;
    final MyReleventIndustry industry;

    IndustryFetchRunnable(ChooseIndustryActivity.IndustryLevelOneFragment host, MyReleventIndustry industry) {
        this.host = host;
        this.industry = industry;
    }

    @Override
    public void run() {
        try {
            MyReleventIndustry fetchedIndustry = TianShuAPI.queryRelevantIndustry();
            ConnectionUtils.writeCacheFile(host.getActivity().getApplicationContext(), "myReleventIndustry", fetchedIndustry.toJSONObject().toString());
            host.getActivity().runOnUiThread(new IndustryUpdateRunnable(this, fetchedIndustry));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
