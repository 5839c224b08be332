package com.pelrofen.camcard.findcompany;

import android.content.DialogInterface;
import android.view.WindowManager;

/** The message box closed: the keyboard goes away with it; the draft stays for the next box. */
class InputDialogCloseListener implements DialogInterface.OnDismissListener {
    final EmployeelistActivity activity;

    InputDialogCloseListener(EmployeelistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
