/*
 * Contract for the preview control UI. It listens for CameraPreference changes, is attached to an
 * activity, root ViewGroup and SettingsHost, takes sizes and orientation, toggles touch and
 * visibility, and is released.
 */
package com.pelrofen.camera;

import android.hardware.Camera;
import android.view.ViewGroup;

public interface PreviewController extends CameraPreference.OnChangeListener {
    public void resetView();

    public Camera.Size getPreviewSize(int width, int height);

    public void setSizes(int width, int height, int rotation);
    public void setOrientation(int orientation);

    public void attach(CameraActivity activity, ViewGroup appRoot, SettingsHost settingsHost);
    public void setTouchEnabled(boolean enabled);
    public void setShowing(boolean shown);
    public boolean isShowing();
    public void release();
}
