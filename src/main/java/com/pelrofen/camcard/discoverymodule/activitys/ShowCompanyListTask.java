/*
 * A UI-thread step posted by CompanyQueryTask after each batch that has results. It replaces the
 * progress wheel with the list and refreshes the adapter.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;

class ShowCompanyListTask implements Runnable {

    private final CompanyQueryTask task;

    ShowCompanyListTask(CompanyQueryTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Batches can finish after the screen is closed, so views of a destroyed activity are left
        // alone.
        if (task.activity.isDestroyed()) {
            return;
        }
        task.activity.progressWheel.setVisibility(View.GONE);
        task.activity.recyclerView.setVisibility(View.VISIBLE);
        task.activity.adapter.notifyDataSetChanged();
    }
}
