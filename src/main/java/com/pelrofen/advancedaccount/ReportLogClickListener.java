/*
 * Handles a dialog button that opens ReportLogActivity from the payment activity, reached through
 * the verify runnable's holder, then sends -1 and finishes that activity.
 */
package com.pelrofen.advancedaccount;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.ReportLogActivity;

class ReportLogClickListener implements DialogInterface.OnClickListener {

    final VipUpgradeResultRunnable runnable;

    ReportLogClickListener(VipUpgradeResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(runnable.task.holder.outer, ReportLogActivity.class);
        // Started before finish() so the log screen replaces the payment screen.
        runnable.task.holder.outer.startActivity(intent);
        runnable.task.holder.outer.sendResult(runnable.task.holder.outer.extraData,
                -1);
        runnable.task.holder.outer.finish();
    }


}
