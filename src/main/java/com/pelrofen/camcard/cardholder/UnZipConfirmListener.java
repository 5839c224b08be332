/*
 * On confirm, prepares and then starts the unzip in UnZipCardFileActivity. If the checkbox is
 * ticked, it first saves setting_show_net_hint as false.
 */
package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.util.AppUtils;

class UnZipConfirmListener implements DialogInterface.OnClickListener {

    UnZipConfirmListener(UnZipCardFileActivity unZipCardFileActivity, CheckBox checkBox) {
        super();
        activity = unZipCardFileActivity;
        this.checkBox = checkBox;
    }

    final UnZipCardFileActivity activity;
    final CheckBox checkBox;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (checkBox.isChecked()) {
            AppUtils.saveBooleanPref(activity.context, "setting_show_net_hint", false);
        }
        // Both steps run whether or not the box was ticked.
        activity.prepareUnzip();
        activity.startUnzip();
    }
}
