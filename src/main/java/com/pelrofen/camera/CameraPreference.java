/*
 * Base class for camera settings. It reads its key once from the XML attributes at construction
 * and fetches the camera SharedPreferences lazily on first use.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public abstract class CameraPreference {

    abstract public static interface OnChangeListener {
        public void onChanged();
    }

    private final Context context;
    private final String key;

    private SharedPreferences preferences;

    public CameraPreference(Context context, AttributeSet attrs) {
        this.context = context;
        // get key from attributes
        TypedArray s = context.obtainStyledAttributes(
                attrs, StyleableIds.CAMERA_PREFERENCE, 0, 0);
        key = s.getString(StyleableIds.CAMERA_PREFERENCE_KEY);
        // Recycling returns the TypedArray for reuse, which is why the key is copied out first.
        s.recycle();
    }

    public SharedPreferences getSharedPreferences() {
        // Fetched on first call and cached, so later calls reuse the same object.
        if (preferences == null) {
            preferences = CameraSettings.getPreferences(context);
        }
        return preferences;
    }

    public String getKey() {
        return key;
    }
}
