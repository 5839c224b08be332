package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ui.progress.ProgressDialog2;

/**
 * Non-cancelable progress dialog. The arguments "TITLE" and "MAX" must be set before it is shown.
 */
public class DeleteConfirmDialogFragment$ProgDialog extends DialogFragment {
	ProgressDialog2 progressDialog;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		progressDialog = new ProgressDialog2(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(1);
		Bundle args = getArguments();
		String title = args.getString("TITLE");
		int max = args.getInt("MAX");
		progressDialog.setTitle(title);
		progressDialog.setMax(max);
		return progressDialog;
	}

	@Override
	public void dismiss() {
		// Dismissing allows state loss, so it still works when called after the host has saved its
		// state.
		dismissAllowingStateLoss();
	}
}
