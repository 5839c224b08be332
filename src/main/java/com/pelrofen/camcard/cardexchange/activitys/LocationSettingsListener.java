/*
 * Opens the system location source settings screen when a dialog button is pressed, whichever
 * button it is.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.util.AppUtils;

class LocationSettingsListener implements DialogInterface.OnClickListener {
    private final RoomExchangeCardActivity activity;

    LocationSettingsListener(RoomExchangeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starting the settings activity can fail, for example when no activity handles the
        // action; the exception is logged under the room activity's tag and not thrown on.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            AppUtils.logException(e, AppUtils.newBuilderOf(""),
                    "RoomExchangeCardActivity");
        }
    }
}
