/*
 * Posted by the clear-focus dialog listener; when it runs, it opens the soft keyboard for the
 * register screen's verification code field.
 */
package com.pelrofen.tsapp;

import com.pelrofen.camcard.Util;

class DelayedFocusRunnable implements Runnable {
    final ClearFocusDialogListener owner;
    DelayedFocusRunnable(ClearFocusDialogListener listener) {
        owner = listener;
    }
    @Override
    public void run() {
        Util.showSoftInput(owner.activity.validateCodeEdit, owner.activity);
    }
}
