/*
 * Keeps CreateTeamActivity's create button in step with the name field. The button is grey and
 * disabled while the field is empty, and white and enabled once the field holds any character.
 * Only afterTextChanged acts.
 */
package com.pelrofen.camcard.teamwork;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.pelrofen.BCRLite.R;

class TeamNameWatcher implements TextWatcher {
    final CreateTeamActivity activity;

    TeamNameWatcher(CreateTeamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only the length is checked, so a name made of spaces still enables the button.
        if (TextUtils.isEmpty(editable.toString())) {
            activity.createButton.setTextColor(ContextCompat.getColor(activity, R.color.color_999999));
            activity.createButton.setEnabled(false);
        } else {
            activity.createButton.setTextColor(ContextCompat.getColor(activity, R.color.color_ffffff));
            activity.createButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
