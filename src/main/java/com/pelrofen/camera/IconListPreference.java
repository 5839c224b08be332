/*
 * Reads a camera setting's title, labels, values, default and icons from its XML attributes once,
 * in the constructor. The chosen value is then stored and looked up in the shared preferences
 * under getKey(). findIndexOfValue turns a stored value into its position in entryValues, and
 * setValueIndex stores the value at a position.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.pelrofen.BCRLite.R;

/**
 * A camera setting with a fixed list of values, each with a label and an icon (flash mode, torch).
 * The chosen value is kept in the camera preferences under the preference's key.
 */
public class IconListPreference extends CameraPreference {
    private final String title;
    private final CharSequence[] entries;
    private final CharSequence[] entryValues;
    private final int[] iconIds;
    private final String defaultValue;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconListPreference, 0, 0);
        title = a.getString(R.styleable.IconListPreference_prefTitle);
        entries = a.getTextArray(R.styleable.IconListPreference_prefEntries);
        entryValues = a.getTextArray(R.styleable.IconListPreference_prefEntryValues);
        defaultValue = a.getString(R.styleable.IconListPreference_prefDefaultValue);
        int iconsRes = a.getResourceId(R.styleable.IconListPreference_prefIcons, 0);
        // The styled attributes are recycled before the icons are read; the icon ids come from the
        // separate array resource that prefIcons names.
        a.recycle();
        if (iconsRes != 0) {
            TypedArray icons = context.getResources().obtainTypedArray(iconsRes);
            iconIds = new int[icons.length()];
            for (int i = 0; i < iconIds.length; i++) {
                iconIds[i] = icons.getResourceId(i, 0);
            }
            icons.recycle();
        } else {
            // Without prefIcons the array is empty rather than null, so getIconIds never returns
            // null.
            iconIds = new int[0];
        }
    }

    public String getTitle() {
        return title;
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public int[] getIconIds() {
        return iconIds;
    }

    public String getValue() {
        // Returns defaultValue while nothing is stored under the key yet.
        return getSharedPreferences().getString(getKey(), defaultValue);
    }

    /** The position of value among the entry values, or -1. */
    public int findIndexOfValue(String value) {
        if (value != null && entryValues != null) {
            for (int i = 0; i < entryValues.length; i++) {
                // contentEquals compares the String with each CharSequence by its characters; with
                // values off, on and auto, the value on gives 1.
                if (value.contentEquals(entryValues[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setValueIndex(int index) {
        // index must lie within entryValues. apply writes to disk in the background, but getValue
        // sees the new value at once.
        getSharedPreferences().edit().putString(getKey(), entryValues[index].toString()).apply();
    }
}
