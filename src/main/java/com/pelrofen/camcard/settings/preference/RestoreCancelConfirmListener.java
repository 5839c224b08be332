/*
 * Dialog button handler that forwards its stored restore arguments to showImportConfirm with the
 * third argument false. That flag is the only difference from RestoreConfirmListener.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;

class RestoreCancelConfirmListener implements DialogInterface.OnClickListener {
    final boolean overwrite;
    final String path;
    final RestoreDialogPreference preference;
    final String preferencesPath;
    final String archivePath;
    final boolean validate;

    RestoreCancelConfirmListener(RestoreDialogPreference restoreDialogPreference, String path, boolean overwrite, boolean validate, String preferencesPath, String archivePath) {
        this.preference = restoreDialogPreference;
        this.path = path;
        this.overwrite = overwrite;
        this.validate = validate;
        this.preferencesPath = preferencesPath;
        this.archivePath = archivePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // All arguments come from fields set at construction, so the call uses the values from
        // when the dialog was built.
        preference.showImportConfirm(path, overwrite, false, validate, preferencesPath, archivePath);
    }
}
