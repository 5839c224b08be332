/*
 * Runs after the overlay-permission prompt is dismissed and checks whether drawing over other apps
 * is now allowed. If so, it records the grant on the activity and turns the caller-display switch
 * on.
 */
package com.pelrofen.camcard.settings;

import android.preference.SwitchPreference;
import android.provider.Settings;

import com.pelrofen.util.DismissCallback;

class OverlayPermissionCallback implements DismissCallback {
    final OcrManagerActivity activity;

    OverlayPermissionCallback(OcrManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (Settings.canDrawOverlays(activity)) {
            activity.overlayGranted = true;
            SwitchPreference preference = (SwitchPreference) activity.findPreference("setting_open_callerdisplay");
            preference.setChecked(true);
        }
    }
}
