/*
 * A UI-thread step posted by CompanyQueryTask when no batch returned companies. It hides the
 * progress wheel, shows the list view, and shows the prepay-failed text in a long toast.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class PrepayFailedTask implements Runnable {

    private final CompanyQueryTask task;

    PrepayFailedTask(CompanyQueryTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressWheel.setVisibility(View.GONE);
        task.activity.recyclerView.setVisibility(View.VISIBLE);
        Toast.makeText(task.activity, R.string.mp_a_msg_prepay_failed, Toast.LENGTH_LONG).show();
    }
}
