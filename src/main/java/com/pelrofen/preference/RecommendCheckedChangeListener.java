/*
 * Radio-group listener for RecommendIntentPreference's dialog that records the choice, reports it
 * and closes the dialog.
 */
package com.pelrofen.preference;

import android.widget.RadioGroup;

import com.pelrofen.BCRLite.R;

class RecommendCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    final RecommendIntentPreference preference;

    RecommendCheckedChangeListener(RecommendIntentPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // radioOpen gives index 0 and "open"; any other id gives 1 and "close". The dialog closes
        // whatever the change listener returns.
        if (group.getCheckedRadioButtonId() == R.id.radioOpen) {
            preference.selectedIndex = 0;
        } else {
            preference.selectedIndex = 1;
        }
        String value = preference.options[preference.selectedIndex];
        preference.callChangeListener(value);
        preference.dialog.dismiss();
    }
}
