/*
 * Ignores every sensor callback: both methods are empty, so it can be registered wherever a
 * listener is required without acting on events.
 */
package com.pelrofen.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorEventStub implements SensorEventListener {

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

}
