/*
 * A dialog button listener that closes the activity owning the given ParseCardTask, reaching it
 * through the task's outerActivity field.
 */
package com.pelrofen.camcard.qrexchange;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final CardPreviewActivity.ParseCardTask parseTask;
    FinishOnClickListener(CardPreviewActivity.ParseCardTask task){
        parseTask = task;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parseTask.outerActivity.finish();
    }
}
