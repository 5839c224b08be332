/*
 * A switch preference that binds to a SwitchCompat in its layout. Before the base binding it
 * clears checked listeners on compound buttons in the row. It then sets the switch from the stored
 * boolean and installs an accept-all change listener when none is set.
 */
package com.pelrofen.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.pelrofen.BCRLite.R;

public class SwitchCompatPfeference extends SwitchPreference {

    private SwitchCompat switchView;

    public SwitchCompatPfeference(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwitchCompatPfeference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatPfeference(Context context) {
        super(context);
    }

    /**
     * Scans children in order. The first CompoundButton found in a group has its listener cleared
     * and ends the scan of that group. Nested groups are searched before later siblings, and a
     * return inside one does not stop the caller's loop.
     */
    private void clearCheckedListeners(ViewGroup g) {
        if (g == null) return;
        int ct = g.getChildCount();
        View child;
        for (int i = 0; i < ct; i++) {
            child = g.getChildAt(i);
            if (child instanceof CompoundButton) {
                ((CompoundButton) child).setOnCheckedChangeListener(null);
                return;
            } else if (child instanceof ViewGroup)
                clearCheckedListeners((ViewGroup) child);
        }
    }

    @Override
    protected void onBindView(View view) {
        // Runs before super.onBindView so the base binding's checked-state update cannot trigger a
        // listener left on the view.
        clearCheckedListeners((ViewGroup) view);
        super.onBindView(view);
        switchView = (SwitchCompat) view.findViewById(R.id.setting_recomend_switch);
        // The stored value, false when nothing is stored, sets the switch state.
        Boolean value = getPersistedBoolean(false);
        switchView.setChecked(value);
        if (getOnPreferenceChangeListener() == null) {
            setOnPreferenceChangeListener(new AcceptAllPreferenceChangeListener(SwitchCompatPfeference.this));
        }
    }


}
