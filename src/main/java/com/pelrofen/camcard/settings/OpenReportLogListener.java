/*
 * Click handler for the link span in the dialog built by ThirdBindDialogTask; tapping the link
 * starts ReportLogActivity from that task's activity.
 */
package com.pelrofen.camcard.settings;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.camcard.thirdpartlogin.LinkClickSpan;

class OpenReportLogListener implements LinkClickSpan.OnSpanClickListener
{
    final ThirdBindDialogTask owner;

    OpenReportLogListener(ThirdBindDialogTask task)
    {
        owner = task;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(owner.activity, ReportLogActivity.class);
        owner.activity.startActivity(intent);
    }
}
