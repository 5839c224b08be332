/*
 * Applies a custom label typed into a dialog to a contact entry. It clears hasCustomLabel, hides
 * the soft keyboard, trims the text and strips newlines, tabs, colons and semicolons, so "Home:
 * Office" becomes "Home Office". Non-empty text becomes a label of type 0 with that text;
 * otherwise the entry's current labelType and labelText are applied again.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrofen.camcard.entity.ContactEntry;

class EntityTextConfirmListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;
    final EditText editText;
    final ContactEntry entity;

    EntityTextConfirmListener(EditContactActivity2 activity, EditText editText, ContactEntry entity) {
        this.activity = activity;
        this.editText = editText;
        this.entity = entity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hasCustomLabel = false;
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        String label = editText.getText().toString().trim();
        String input = label.replaceAll("\n|\t|:|;", "");
        if (!TextUtils.isEmpty(input)) {
            entity.setLabel(0, input);
        } else {
            entity.setLabel(entity.labelType, entity.labelText);
        }
    }
}
