/*
 * Text watcher that enables a button only while a given field has text, and hides the screen's
 * error tip on every edit.
 */
package com.pelrofen.tsapp;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

class CheckStateTextWatcher implements TextWatcher {
    final CheckStateActivity activity;
    final EditText editText;
    final Button button;
    CheckStateTextWatcher(CheckStateActivity act, EditText edit, Button btn) {
        activity = act;
        editText = edit;
        button = btn;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void afterTextChanged(Editable s) {
        // Hiding the tip on each change keeps an old error from staying next to edited input.
        activity.errorTipView.setVisibility(View.INVISIBLE);
        // Reads the stored field rather than the Editable passed in, so this watcher must be
        // attached to that same field.
        if (!TextUtils.isEmpty(editText.getText()
                .toString())) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }
}
