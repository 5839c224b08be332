package com.pelrofen.camcard.connections;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final NewCardsActivity activity;

	DialogDismissListener(NewCardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reset on every dismissal, whichever way the dialog was closed.
		activity.kickoffShown = false;
	}
}
