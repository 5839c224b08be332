package com.pelrofen.camcard;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrofen.util.LocationMarker;

/**
 * The capture settings' switch that notes where a card was taken. On asks for the location
 * permission first (request 123, answered in onRequestPermissionsResult); off forgets the choice.
 */
class PickLocationCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final BcrCaptureActivity activity;

    PickLocationCheckedListener(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            LocationMarker.setTakeAddrPermission(activity, false);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationMarker.setTakeAddrPermission(activity, true);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
    }
}
