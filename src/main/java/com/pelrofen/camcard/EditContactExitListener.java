/*
 * Handles the exit button of the contact editor: unless the intent asks for secret switch mode, it
 * returns to capture; otherwise it just finishes.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

/**
 * 编辑名片退出监听
 */
class EditContactExitListener implements DialogInterface.OnClickListener{
    final EditContactActivity2 activity;

    EditContactExitListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A missing intent also falls through to finish.
        if (activity.getIntent() != null && !activity.getIntent().getBooleanExtra("EXTRA_SWITCH_MODE_SECRET", false)) {
            activity.returnToCapture();
            return;
        }
        activity.finish();
    }
}
