/*
 * Closes the VIP function dialog when the clicked view is tapped, which triggers the dialog's
 * dismiss handling.
 */
package com.pelrofen.advancedaccount;

import android.view.View;

class FunctionCloseListener implements View.OnClickListener {

    final VipFunctionDialog dialog;

    FunctionCloseListener(VipFunctionDialog functionDialog) {
        dialog = functionDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
