/*
 * Dismisses the AlertDialog passed at construction whenever the view it is attached to is clicked.
 */
package com.pelrofen.camcard.settings;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final AlertDialog dialog;

    DialogDismissListener(SettingDetailActivity settingdetailactivity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
