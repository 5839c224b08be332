/*
 * Progress dialog fragment built from its arguments: the title and text come from EXTRA_TITLE and
 * EXTRA_TEXT, and EXTRA_UID chooses a spinner or a horizontal bar with that maximum. Arguments
 * must be set, or getArguments() is null here.
 */
package com.pelrofen.camcard.capture;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ui.progress.ProgressDialog2;

public class TextDialogFragment extends DialogFragment {
	ProgressDialog2 dialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		String title = b.getString(Intent.EXTRA_TITLE);
		String text = b.getString(Intent.EXTRA_TEXT);
		int v = b.getInt(Intent.EXTRA_UID, -1);
		dialog = new ProgressDialog2(getActivity());
		// A missing EXTRA_UID gives -1 and a spinner, while 0 or more gives a bar, e.g. 50 sets
		// max 50.
		if (v < 0) {
			dialog.setStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(v);
		}
		dialog.setTitle(title);
		dialog.setMessage(text);
		return dialog;
	}
}
