/*
 * Forwards a dialog button press to the given leave callback's onConfirm; it pairs with
 * CancelBindEmailListener on the same leave dialog.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class ConfirmBindEmailListener implements DialogInterface.OnClickListener {
    final CheckBindEmailAccountActivity.LeaveCallback callback;

    ConfirmBindEmailListener(CheckBindEmailAccountActivity activity, CheckBindEmailAccountActivity.LeaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onConfirm();
    }
}
