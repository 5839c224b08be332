/*
 * Caps the message box at 100 characters, keeping the draft and the count of characters left in
 * step with each edit.
 */
package com.pelrofen.camcard.findcompany;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

/** Keeps the message box's tip at the characters left of 100 and the typed text as the draft. */
class InputLimitWatcher implements TextWatcher {
    static final int LIMIT = 100;
    final EmployeelistActivity activity;
    final TextView tip;

    InputLimitWatcher(EmployeelistActivity activity, TextView tip) {
        this.activity = activity;
        this.tip = tip;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting inside afterTextChanged calls this watcher again with the cut text, and that
        // second call updates the draft and the tip; the return stops an update with the overlong
        // text. For example, 103 characters are cut to 100 and the tip shows 0 left.
        if (s.length() > LIMIT) {
            s.delete(LIMIT, s.length());
            return;
        }
        activity.inputText = s.toString();
        tip.setText(activity.getString(R.string.cc_630_group_inputbox_worldlimit, LIMIT - s.length()));
    }
}
