/*
 * When the dialog is cancelled, dismisses it and calls onBackPressed on the task's context, which
 * must be a MergeContactActivity for the cast to hold.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

class MergeCancelListener implements DialogInterface.OnCancelListener {
	final MergeContactActivity.ContactDuplicateCheckTask mHolder;

	MergeCancelListener(MergeContactActivity.ContactDuplicateCheckTask param) {
		mHolder = param;
	}

	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		((MergeContactActivity) mHolder.context).onBackPressed();
	}
}
