/*
 * Click handler whose only effect is to dismiss the AlertDialog it was built with.
 */
package com.pelrofen.camcard.settings;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    DismissClickListener(SettingDetailActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
