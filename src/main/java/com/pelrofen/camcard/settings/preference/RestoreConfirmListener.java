/*
 * Counterpart of RestoreCancelConfirmListener that calls showImportConfirm with the same stored
 * arguments but true as the third argument.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;

class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final boolean overwrite;
    final String path;
    final RestoreDialogPreference preference;
    final String preferencesPath;
    final String archivePath;
    final boolean validate;

    RestoreConfirmListener(RestoreDialogPreference restoreDialogPreference, String path, boolean overwrite, boolean validate, String preferencesPath, String archivePath) {
        this.preference = restoreDialogPreference;
        this.path = path;
        this.overwrite = overwrite;
        this.validate = validate;
        this.preferencesPath = preferencesPath;
        this.archivePath = archivePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The argument order is path, overwrite, the fixed true flag, validate, preferences path
        // and archive path.
        preference.showImportConfirm(path, overwrite, true, validate, preferencesPath, archivePath);
    }
}
