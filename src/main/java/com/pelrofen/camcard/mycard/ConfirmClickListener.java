/*
 * Dialog button listener that passes any click to the bind-email callback's onConfirm, whatever
 * the dialog or button index.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    /**绑定邮箱回调**/
    final CheckBindEmailAccountActivity.BindEmailCallback callback;

    ConfirmClickListener(CheckBindEmailAccountActivity activity, CheckBindEmailAccountActivity.BindEmailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The callback must be non-null, since it is called without a check.
        callback.onConfirm();
    }
}
