/*
 * Runnable that dismisses the given dialog, then finishes the activity and replaces its exit
 * animation with a slide down and no enter animation.
 */
package com.pelrofen.camcard.privatemsg;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

class DismissFinishTask implements Runnable {
    final SendPrivateMsgActivity activity;
    final AlertDialog dialog;

    DismissFinishTask(SendPrivateMsgActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        activity.finish();
        activity.overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
