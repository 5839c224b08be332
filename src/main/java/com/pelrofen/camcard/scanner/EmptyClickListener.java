/*
 * Dialog button listener that does nothing, so the only effect is the dialog's own default
 * dismissal; the activity argument is ignored.
 */
package com.pelrofen.camcard.scanner;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {

    EmptyClickListener(ScannerActivity activity) {}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
