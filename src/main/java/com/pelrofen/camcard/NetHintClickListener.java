/*
 * Dialog button handler for the network hint. When the box is ticked, it turns the hint off for
 * later launches, then continues start-up with processIntent and finishInit, in that order.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.widget.CheckBox;

class NetHintClickListener implements DialogInterface.OnClickListener {

    final OpenInterfaceActivity activity;
    final CheckBox checkBox;

    NetHintClickListener(OpenInterfaceActivity activity, CheckBox checkBox) {

        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (checkBox.isChecked()) {
            // commit writes synchronously, so the setting is stored before the start-up steps run.
            activity.prefs.edit().putBoolean("setting_show_net_hint", false).commit();
        }
        activity.processIntent();
        activity.finishInit();

    }
}
