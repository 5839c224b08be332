/*
 * Handles the button of the network hint dialog shown at launch: it can turn the hint setting off,
 * then reconnects, starts background tasks and schedules the splash to hide.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import app.util.AppUtils;

/**
 * 打开APP的网络提示框监听
 */
class NetHintDialogListener implements DialogInterface.OnClickListener {
    final BcrFirstLaunchGuide guide;
    final CheckBox box;
    final SharedPreferences preferences;

    NetHintDialogListener(BcrFirstLaunchGuide guide, CheckBox box, SharedPreferences preferences) {
        this.guide = guide;
        this.box = box;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a checked box stores false under setting_show_net_hint; the steps after it run
        // either way.
        if (box.isChecked())
            AppUtils.putBooleanPref(preferences, "setting_show_net_hint", false);
        BcrApplication app = (BcrApplication) guide.getApplication();
        app.reconnectTianShu();

        guide.startBackgroundTasks(guide.getApplicationContext());
        guide.scheduleSplashHide();
    }

}
