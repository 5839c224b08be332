/*
 * Tells the callback that the dialog closed, however it closed, by posting status -1111 with a
 * null result through AccountTasks.postResult.
 */
package com.pelrofen.tsapp.sync;

import android.content.DialogInterface;

class DismissCallbackListener implements DialogInterface.OnDismissListener {
    final AccountTasks.ResultCallback callback;

    DismissCallbackListener(BindDialogHandler handler, AccountTasks.ResultCallback callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        AccountTasks.postResult(this.callback, -1111, null);
    }
}
