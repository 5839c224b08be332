/*
 * Dialog button handler that sends the user to a system settings screen. When useAppSettings is
 * false it opens this app's details page; when true it opens the location source settings.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class PermissionSettingsListener implements DialogInterface.OnClickListener {
    final CityLocationActivity activity;
    final boolean useAppSettings;

    PermissionSettingsListener(CityLocationActivity activity, boolean useAppSettings) {
        this.activity = activity;
        this.useAppSettings = useAppSettings;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (!useAppSettings) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package URI names this app, so the details page opens for it.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            activity.startActivity(intent);
        }
    }
}
