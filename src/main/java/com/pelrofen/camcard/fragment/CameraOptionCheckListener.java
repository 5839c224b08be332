/*
 * Reacts to a camera option toggle by saving the new checked state in CameraSettings and then
 * asking the hosting activity's camera controller to reapply its settings; the fragment's activity
 * must be a CameraActivity.
 */
package com.pelrofen.camcard.fragment;

import android.widget.CompoundButton;

import com.pelrofen.camera.CameraActivity;
import com.pelrofen.camera.CameraSettings;

class CameraOptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CaptureImageFragment fragment;

    CameraOptionCheckListener(CaptureImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CameraSettings.setOptionEnabled(isChecked);
        ((CameraActivity) fragment.getActivity()).getCameraController().refreshSettings();
    }
}
