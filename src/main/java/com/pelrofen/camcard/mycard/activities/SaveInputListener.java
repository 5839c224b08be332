/*
 * Button handler for a typed-label dialog: it hides the keyboard, adds a new field in group 27
 * with the trimmed text as its label, focuses that group, then gives focus and the keyboard back
 * to the edit text.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrofen.util.PermissionRequester;

final class SaveInputListener implements DialogInterface.OnClickListener {
	
	final EditText editText;
	final EditCardContactActivity activity;
	
	SaveInputListener(EditCardContactActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		String s = editText.getText().toString().trim();
		s = s.replaceAll("", "");
		// Blank input adds no field, but the group is still focused and the keyboard reopened.
		if (!TextUtils.isEmpty(s))
			activity.addField(27, 0, null, s);
		activity.focusFieldGroup(27);
		editText.requestFocus();
        PermissionRequester.showSoftInput(activity, editText);
	}
}
