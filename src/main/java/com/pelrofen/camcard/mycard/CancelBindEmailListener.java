/*
 * Forwards a dialog button press to the given leave callback's onCancel, so one callback can
 * handle both buttons of a leave dialog.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class CancelBindEmailListener implements DialogInterface.OnClickListener {
    final CheckBindEmailAccountActivity.LeaveCallback callback;

    CancelBindEmailListener(CheckBindEmailAccountActivity activity, CheckBindEmailAccountActivity.LeaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onCancel();
    }
}
