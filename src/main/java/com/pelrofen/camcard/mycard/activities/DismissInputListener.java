/*
 * Button handler for the entry's label dialog: it hides the keyboard, clears autoFocus, dismisses
 * the dialog and reapplies the entry's existing label.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrofen.camcard.entity.ContactEntry;

final class DismissInputListener implements DialogInterface.OnClickListener {
	
	final ContactEntry entity;
	final EditText editText;
	final EditCardContactActivity activity;
	
	DismissInputListener(EditCardContactActivity activity, EditText editText, ContactEntry entry) {
		this.activity = activity;
		this.editText = editText;
		entity = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		activity.autoFocus = false;
		((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		dialog.dismiss();
		ContactEntry entry = entity;
		// The entry's own stored type and text are passed back, so text typed in the dialog is
		// dropped and the label stays as before.
		entry.setLabel(entity.labelType, entity.labelText);
	}
}
