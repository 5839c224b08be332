/*
 * Dialog click handler that stops the BCR service through the owning listener's preference, then
 * starts that preference's ExportTask with an empty URL array.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;

import java.net.URL;

class RestoreChooserListener implements DialogInterface.OnClickListener {

	final BackupExportClickListener owner;
	RestoreChooserListener(BackupExportClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.preference.stopBcrService();
		this.owner.preference.new ExportTask().execute(new URL[0]);
	}
}
