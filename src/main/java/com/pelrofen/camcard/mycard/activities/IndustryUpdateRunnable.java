/*
 * Runs on the UI thread with freshly fetched industries and redraws the relevant-industry view
 * only when they differ from the ones the fetch started with.
 */
package com.pelrofen.camcard.mycard.activities;

import com.pelrofen.camcard.data.MyReleventIndustry;

class IndustryUpdateRunnable implements Runnable {
    final IndustryFetchRunnable task;
    final MyReleventIndustry industry;

    IndustryUpdateRunnable(IndustryFetchRunnable task, MyReleventIndustry industry) {
        this.task = task;
        this.industry = industry;
    }

    @Override
    public void run() {
        if (task.host.isIndustryChanged(task.industry, industry)) {
            task.host.showRelevantIndustries(industry);
        }
    }
}
