/*
 * Holds the inputs of a bind confirmation dialog. When a dialog button is pressed, it starts a
 * BindAccountTask on a new thread, which reads these fields and posts the result to callback.
 */
package com.pelrofen.tsapp.sync;

import android.content.DialogInterface;

class BindConfirmListener implements DialogInterface.OnClickListener {
    final AccountTasks.ResultCallback callback;
    final String account;
    final String bindToken;
    final String bindType;
    final String countryCode;
    final String vCode;
    final boolean useVCode;

    BindConfirmListener(BindDialogHandler handler, String account, boolean useVCode, String vCode, String countryCode, String bindToken, AccountTasks.ResultCallback callback, String bindType) {
        this.account = account;
        this.useVCode = useVCode;
        this.vCode = vCode;
        this.countryCode = countryCode;
        this.bindToken = bindToken;
        this.callback = callback;
        this.bindType = bindType;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // A plain thread keeps the network calls off the UI thread, and the final fields make the
        // captured values visible to it.
        new Thread(new BindAccountTask(this)).start();
    }
}
