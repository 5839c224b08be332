/*
 * Runnable posted by the cancel-dialog listener that shows the soft keyboard for the verification
 * code field of that listener's activity.
 */
package com.pelrofen.tsapp;

import com.pelrofen.camcard.Util;

class ShowKeyboardRunnable implements Runnable {
    final CancelDialogListener listener;

    ShowKeyboardRunnable(CancelDialogListener cancelDialogListener) {
        this.listener = cancelDialogListener;
    }

    @Override
    public void run() {
        Util.showSoftInput(this.listener.activity.mCode, this.listener.activity);
    }
}
