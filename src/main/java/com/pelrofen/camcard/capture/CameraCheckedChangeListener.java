/*
 * Turns the camera shutter sound on or off to match the button's checked state, then tells the
 * control panel of the hosting CameraActivity that a setting changed.
 */
package com.pelrofen.camcard.capture;

import android.widget.CompoundButton;

import com.pelrofen.camera.CameraActivity;
import com.pelrofen.camera.CameraSettings;

class CameraCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    
    final CaptureImageFragment scanner;
    
    CameraCheckedChangeListener(CaptureImageFragment scanner) {
        this.scanner = scanner;
    }
    
    
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            CameraSettings.setShutterSoundEnabled(arg1);
            ((CameraActivity) scanner.getActivity()).getControlPanel().onChanged();
        }
    }
