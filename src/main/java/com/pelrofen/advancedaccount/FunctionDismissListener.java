/*
 * When the VIP function dialog is dismissed, logs a close-guide action under the dialog's logPage,
 * but only when its dismissOnTouch flag is set; otherwise nothing is logged.
 */
package com.pelrofen.advancedaccount;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

class FunctionDismissListener implements DialogInterface.OnDismissListener {

    final VipFunctionDialog dialog;

    FunctionDismissListener(VipFunctionDialog functionDialog) {
        dialog = functionDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dialog.dismissOnTouch) {
            LogAgent.action(dialog.logPage, "click_close_try_guide", null);
        }
    }
}
