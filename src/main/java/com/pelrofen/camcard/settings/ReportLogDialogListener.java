/*
 * Dialog button handler for PurchaseResultTask that starts ReportLogActivity from the delegate's
 * activity and then calls finish on the delegate, so the current screen closes after the report
 * screen is launched.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.ReportLogActivity;

class ReportLogDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(task.task.delegate.getActivity(), ReportLogActivity.class);
        task.task.delegate.startActivity(intent);
        task.task.delegate.finish();
    }

    final PurchaseResultTask task;

    ReportLogDialogListener(PurchaseResultTask task) {
        this.task = task;
    }
}
