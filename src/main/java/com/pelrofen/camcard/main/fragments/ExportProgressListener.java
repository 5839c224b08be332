/*
 * Forwards each progress value from the export callback, unchanged, to the owning ExportTask's
 * reportProgress.
 */
package com.pelrofen.camcard.main.fragments;

class ExportProgressListener implements ExportDialogFragment.ProgressCallback {
    private final ExportDialogFragment.ExportTask owner;

    public ExportProgressListener(ExportDialogFragment.ExportTask task) {
        owner = task;
    }

    @Override
    public void onProgress(int progress) {
        owner.reportProgress(progress);
    }
}
