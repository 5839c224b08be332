/*
 * Drives managed dialog 12 from a progress fraction, or removes the dialog when show is false.
 */
package com.pelrofen.camcard;

/** Shows the capture progress (in percent) in its dialog, or closes the dialog. */
final class ProgressRunnable implements Runnable {
    private final BcrMainActivity activity;
    private final boolean show;
    private final float progress;

    ProgressRunnable(BcrMainActivity activity, boolean show, float progress) {
        this.activity = activity;
        this.show = show;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (!show) {
            activity.removeDialog(12);
            return;
        }
        activity.showDialog(12);
        if (activity.captureDialog != null) {
            // The fraction is scaled by the bar's maximum and truncated, so 0.425 with max 100
            // sets 42; the update is skipped while captureDialog is null.
            activity.captureDialog.setProgress((int) (progress * activity.captureDialog.getMax()));
        }
    }
}
