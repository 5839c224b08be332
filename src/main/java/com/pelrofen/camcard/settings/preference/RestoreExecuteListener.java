/*
 * Starts the restore once the user confirms. It stops the service, closes the chooser dialog and
 * runs a new RestoreTask on the preference with the six stored paths.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;

class RestoreExecuteListener implements DialogInterface.OnClickListener {
    final String backupDir;
    final String cipherPath;
    final String importSource;
    final String importTarget;
    final String preferencesPath;
    final RestoreDialogPreference preference;
    final String archivePath;

    RestoreExecuteListener(RestoreDialogPreference restoreDialogPreference, String backupDir, String cipherPath, String preferencesPath, String archivePath, String importTarget, String importSource) {
        this.preference = restoreDialogPreference;
        this.backupDir = backupDir;
        this.cipherPath = cipherPath;
        this.preferencesPath = preferencesPath;
        this.archivePath = archivePath;
        this.importTarget = importTarget;
        this.importSource = importSource;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The service is stopped and the chooser dismissed before the task starts, so the chooser
        // is gone by the time the restore runs.
        preference.stopBcrService();
        preference.chooserDialog.dismiss();
        // The array order backupDir, cipherPath, preferencesPath, archivePath, importTarget,
        // importSource differs from the constructor's order and must stay in step with what
        // RestoreTask expects.
        preference.new RestoreTask().execute(new String[]{backupDir, cipherPath, preferencesPath, archivePath, importTarget, importSource});
    }
}
