package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

final class ScanAssistantFinishListener implements DialogInterface.OnClickListener {
    final ScanAssistantActivity.ScanAssistantSecTask parentTask;

    ScanAssistantFinishListener(ScanAssistantActivity.ScanAssistantSecTask this$0) {
        this.parentTask = this$0;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closes the activity that owns the task, reached through the task's scanAssistant field.
        parentTask.scanAssistant.finish();
    }
}
