/*
 * Cancel-button handler of the bind dialog: posts -1111 with a null payload to the callback
 * through postResult, so it runs on the main looper.
 */
package com.pelrofen.tsapp.sync;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final AccountTasks.ResultCallback callback;

    CancelClickListener(BindDialogHandler handler, AccountTasks.ResultCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AccountTasks.postResult(callback, -1111, null);
    }
}
