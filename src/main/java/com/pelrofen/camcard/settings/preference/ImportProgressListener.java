/*
 * Relays progress from an ImportDbUtils.ProgressUpdater to the restore preference's progress
 * dialog. After each report it reschedules the same updater on the preference's handler with the
 * requested delay.
 */
package com.pelrofen.camcard.settings.preference;

import com.pelrofen.camcard.ImportDbUtils;

class ImportProgressListener implements ImportDbUtils.ProgressUpdater.ProgressListener {
    final RestoreMessageHandler handler;
    final ImportDbUtils.ProgressUpdater task;

    ImportProgressListener(RestoreMessageHandler handler, ImportDbUtils.ProgressUpdater task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void onProgress(float percent, int delay) {
        // A negative percent skips the dialog update but still reschedules. For example,
        // importCount 200 at 25 percent sets progress to 50.
        if (percent >= 0.0f) {
            handler.preference.importCallback.setProgress((int) ((handler.preference.importCount * percent) / 100.0f));
        }
        handler.preference.handler.postDelayed(task, (long) delay);
    }
}
