package com.pelrofen.camcard.privatemsg;

import androidx.appcompat.app.k;

import com.pelrofen.BCRLite.R;

class DismissFinishTask implements Runnable {
    final SendPrivateMsgActivity activity;
    final k dialog;

    DismissFinishTask(SendPrivateMsgActivity activity, k dialog) {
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
