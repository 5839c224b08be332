/*
 * Dialog click handler that, whichever button is pressed, stores true in the
 * "setting_import_database" boolean preference through AppUtils, using the context given at
 * construction.
 */
package com.pelrofen.util;

import android.content.Context;
import android.content.DialogInterface;

import app.util.AppUtils;

public final class ImportDatabaseListener implements DialogInterface.OnClickListener {
	final Context context;

	public ImportDatabaseListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.saveBooleanPref(context, "setting_import_database", true);
	}
}
