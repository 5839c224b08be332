/*
 * Works like FocusBoundsListener but reports the owner's values array as it is at focus time
 * rather than a fixed array. The focused box wraps to 10 lines with the cursor at the end, and
 * returns to one line with a hidden cursor when focus leaves. The view must be an EditText.
 */
package com.pelrofen.camcard.entity;

import android.view.View;
import android.widget.EditText;

/**
 * called when field got focus
 * <br/> handles auto-expand field when focused and fold when focus lost
 *
 */
class FocusExpandListener implements View.OnFocusChangeListener {

    final ContactEntry owner;

    FocusExpandListener(ContactEntry entry) {
        this.owner = entry;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (owner.entryListener != null && hasFocus) {
            owner.entryListener.onEntryFocusChanged(owner, v, owner.values);
        }

        if (hasFocus) {
            EditText box = (EditText) v;
            box.setCursorVisible(true);
            box.setSingleLine(false);
            box.setMaxLines(10);
            box.setSelection(box.getText().length());
        } else {
            EditText box = (EditText) v;
            box.setSingleLine(true);
            box.setCursorVisible(false);
        }
    }
}
