package com.pelrofen.camera;

/**
 * Marker interface implemented by CameraSettings and handed to PreviewController.attach.
 */
public interface SettingsHost {
}
