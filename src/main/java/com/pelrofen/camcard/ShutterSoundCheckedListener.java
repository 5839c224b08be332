package com.pelrofen.camcard;

import android.widget.CompoundButton;

import com.pelrofen.camera.CameraSettings;

/** The capture settings' shutter sound switch: stores the choice in the camera settings. */
class ShutterSoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final BcrCaptureActivity activity;

    ShutterSoundCheckedListener(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CameraSettings.setShutterSoundEnabled(isChecked);
    }
}
