package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrofen.camcard.entity.ContactEntry;

final class DismissInputListener implements DialogInterface.OnClickListener {
	
	final ContactEntry entity;
	final EditText editText;
	final EditCardContactActivity activity;
	
	DismissInputListener(EditCardContactActivity editcardcontactactivity, EditText edittext, ContactEntry contactentry) {
		activity = editcardcontactactivity;
		editText = edittext;
		entity = contactentry;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		activity.autoFocus = false;
		((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		dialoginterface.dismiss();
		ContactEntry entry = entity;
		entry.setLabel(entity.labelType, entity.labelText);
	}
}
