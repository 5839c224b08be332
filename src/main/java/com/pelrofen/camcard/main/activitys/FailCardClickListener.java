/*
 * Dialog button handler that sends the user to cloud settings only when the international build
 * runs in a region that RegionHelper matches, and otherwise just closes the dialog.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;

import app.cloud.AppConfig;
import app.cloud.RegionHelper;

class FailCardClickListener implements DialogInterface.OnClickListener {

    final RecogFailCardActivity activity;

    FailCardClickListener(RecogFailCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig appConfig = AppConfig.getInstance();
        if (appConfig.isInternationalVersion()) {
            if (RegionHelper.isSouthKorea() || RegionHelper.isJapanese() || RegionHelper.isEnglishArea()) {
                activity.openCloudSettings();
            }
        }
        // Runs for every button and every region, so the dialog closes even when no settings
        // screen opens.
        dialog.dismiss();
    }
}
