/*
 * Image button for one IconListPreference. Each click moves the preference to its next value,
 * updates the torch flag, notifies the listener and redraws the matching icon.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class IconPreferenceButton extends RotateImageView implements View.OnClickListener {
    IconListPreference preference;
    CameraPreference.OnChangeListener listener;

    private int index = 0;
    private int count = 0;

    public IconPreferenceButton(Context context, IconListPreference preference) {
        super(context);
        this.preference = preference;
        // Fixed at construction, so the click cycle always uses this many entries.
        this.count = preference.getEntries().length;
        CharSequence[] temps = preference.getEntries();
        for (CharSequence str : temps) {
            Log.e("", preference.getTitle() + "\t" + str);
        }
        setScaleType(ImageView.ScaleType.CENTER);
        setClickable(true);
        setOnClickListener(this);
        reload();
    }

    public String getValue() {
        return preference.getTitle();
    }

    public void reload() {
        int[] drawableIds = preference.getIconIds();
        String value = preference.getValue();
        // The index is taken from the stored value, so the icon always matches whatever the
        // preference holds.
        index = preference.findIndexOfValue(value);
        Log.e("", "reloadPreference " + value + " \t" + index);
        // If the index falls outside the icon array, the exception is caught and the previous
        // image stays.
        try {
            setImageResource(drawableIds[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Wraps around at the end. For example, with 3 entries, index 2 goes back to 0.
        index = (index + 1) % count;
        preference.setValueIndex(index);

        // Sets the static torch flag only when the new value is exactly "torch"; any other value
        // clears it.
        CameraSettings.torchOn = (preference.getValue().equals("torch"));
        if (listener != null) listener.onChanged();
        reload();
    }
}
