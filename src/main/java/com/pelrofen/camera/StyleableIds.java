package com.pelrofen.camera;

import com.pelrofen.BCRLite.R;

/**
 * The styled attributes of the camera views (res/values/attrs_p6.xml), with the indices their
 * readers use. Switcher reads its attributes by the positions 1 to 8 of attrs.
 */
final class StyleableIds {
    static final int[] CAMERA_PREFERENCE = R.styleable.CameraPreference;
    static final int CAMERA_PREFERENCE_KEY = R.styleable.CameraPreference_cameraPreferenceKey;
    static final int[] ModeSwitch = R.styleable.ModeSwitch;
    static final int ModeSwitch_color = R.styleable.ModeSwitch_modeSwitchColor;
    static final int[] RatioView = R.styleable.RatioView;
    static final int RatioView_ratio = R.styleable.RatioView_viewRatio;
    static final int[] attrs = R.styleable.Switcher;
    static final int overlayDrawableAttr = R.styleable.Switcher_switcherOverlay;

    private StyleableIds() {
    }
}
