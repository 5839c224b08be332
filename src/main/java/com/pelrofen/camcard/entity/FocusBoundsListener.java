/*
 * On gaining focus, passes the owner, the view and the bounds given at construction to the entry
 * listener, then lets the box wrap to 10 lines with the cursor at the end of its text. On losing
 * focus, the box returns to one line and hides its cursor. The view must be an EditText.
 */
package com.pelrofen.camcard.entity;

import android.view.View;
import android.widget.EditText;

/**
 * 
 * bind value bounds with the field
 *
 */
class FocusBoundsListener implements View.OnFocusChangeListener {

    final ContactEntry owner;
    final int[] bounds;

    FocusBoundsListener(ContactEntry entry, int[] bounds) {
        this.owner = entry;
        this.bounds = bounds;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (owner.entryListener != null && hasFocus) {
            owner.entryListener.onEntryFocusChanged(owner, v, bounds);
        }
        if (hasFocus) {
            EditText box = (EditText) v;
            box.setSingleLine(false);
            box.setCursorVisible(true);
            box.setMaxLines(10);
            box.setSelection(box.getText().toString().length());
        } else {
            EditText box = (EditText) v;
            box.setSingleLine(true);
            box.setCursorVisible(false);

        }

    }
}
