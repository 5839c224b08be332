/*
 * Dialog button listener that finishes the activity owning the given boss task, reached through
 * the task's activity field.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

final class ScanAssistantBackListener implements DialogInterface.OnClickListener {
    final ScanAssistantActivity.BossTask parentTask;

    ScanAssistantBackListener(ScanAssistantActivity.BossTask this$0) {
        this.parentTask = this$0;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parentTask.activity.finish();
    }
}
