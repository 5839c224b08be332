/*
 * Stores camera preferences in a private SharedPreferences file named "camera_preferences" and
 * exposes them through static getters and setters. It also switches which flash control is visible
 * for a given camera. The constructor puts those preferences into the static sharedPrefs field, so
 * every static accessor that reads or writes preferences needs a CameraSettings to have been built
 * first. A static torch flag overrides the stored flash mode. A static list of RotateImageView
 * objects is scanned by updateFlashModeUi to swap the torch and flash buttons.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraSettings implements SettingsHost {
    /**
     * Shared by all instances; each new CameraSettings replaces it with the same named preferences
     * file.
     */
    static SharedPreferences sharedPrefs;

    /**
     * Views scanned by updateFlashModeUi; only IconPreferenceButton entries whose value equals the
     * torch or flash preference key are changed.
     */
    static ArrayList<RotateImageView> viewsToUpdate = new ArrayList<RotateImageView>();

    /**
     * While true, getFlashMode reports torch whatever flash mode is stored.
     */
    static boolean torchOn = false;
    static public void setTorchEnabled(boolean torchEnabled) {
        torchOn = torchEnabled;
    }

    /**
     * Uses the same file name as the constructor, so these are the preferences the static
     * accessors read.
     */
    public static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("camera_preferences", Context.MODE_PRIVATE);
    }

    public static String getFocusMode() {
        return sharedPrefs.getString("pref_camera_focusmode_key", Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static void setTorchMode(boolean on) {
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        String key = "pref_camera_torchmode_key";
        // A write happens only when the mode changes; a missing key counts as off, so
        // setTorchMode(false) on a fresh file writes nothing.
        if (mode.equals(sharedPrefs.getString(key, Camera.Parameters.FLASH_MODE_OFF))) return;
        sharedPrefs.edit().putString(key, mode).commit();
    }

    public static String getFlashMode() {
        if (torchOn) return Camera.Parameters.FLASH_MODE_TORCH;
        return sharedPrefs.getString("pref_camera_flashmode_key", Camera.Parameters.FLASH_MODE_AUTO);
    }

    public static boolean isShutterSoundEnabled() {
        return sharedPrefs.getBoolean("pref_camera_shutter_sound_key", true);
    }

    public static void setShutterSoundEnabled(boolean b) {
        String key = "pref_camera_shutter_sound_key";
        AppUtils.putBooleanPref(sharedPrefs, key, b);
    }

    /**
     * Torch support is found by scanning the camera's supported flash modes. A null list counts as
     * no torch. With torch, buttons valued with the torch key become visible and those with the
     * flash key become gone; without it the visibility is reversed.
     */
    public void updateFlashModeUi(Camera camera) {
        boolean supportTorch = false;
        Camera.Parameters params = camera.getParameters();
        List<String> supportedFlashModes = params.getSupportedFlashModes();
        if (supportedFlashModes != null) {
            for (String mode : supportedFlashModes) {
                CameraLogger.info("CameraSetting", "XXXXXXXXXXXXX supportFlashMode-->" + mode);
                if (mode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    supportTorch = true;
                    break;
                }
            }
        }

        if (supportTorch) {
            Iterator<RotateImageView> iterator = viewsToUpdate.iterator();
            while (iterator.hasNext()) {
                ImageView view = iterator.next();
                if (view instanceof IconPreferenceButton) {
                    IconPreferenceButton bt = (IconPreferenceButton) view;
                    if (TextUtils.equals(bt.getValue(), "pref_camera_torchmode_key")) {
                        view.setVisibility(View.VISIBLE);
                    } else if (TextUtils.equals(bt.getValue(), "pref_camera_flashmode_key")) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            Iterator<RotateImageView> iterator = viewsToUpdate.iterator();
            while (iterator.hasNext()) {
                ImageView view = iterator.next();
                if (view instanceof IconPreferenceButton) {
                    IconPreferenceButton bt = (IconPreferenceButton) view;
                    if (TextUtils.equals(bt.getValue(), "pref_camera_torchmode_key")) {
                        view.setVisibility(View.GONE);
                    } else if (TextUtils.equals(bt.getValue(), "pref_camera_flashmode_key")) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null list or null target. Null elements never match, since equals is
     * called on the target.
     */
    static public boolean containsString(List<String> src, String target) {
        if (src == null || target == null) {
            return false;
        }
        for (String s : src) {
            if (target.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public CameraSettings(Context context, PreviewController indicator) {
        new IndicatorClickListener(this);
        this.context = context;
        this.controller = indicator;
        // Overwrites the static field that all static preference accessors use.
        sharedPrefs = context.getSharedPreferences("camera_preferences", Context.MODE_PRIVATE);
    }

    Context context;
    PreviewController controller;
}
