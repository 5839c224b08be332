/*
 * Scrolls the merge list so the row at mergeCount becomes the selection, reading mergeCount at the
 * moment it runs.
 */
package com.pelrofen.camcard.settings;

class ScrollToSelectionRunnable implements Runnable {
    private final MergeContactActivity activity;

    ScrollToSelectionRunnable(MergeContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listView.setSelection(activity.mergeCount);

    }
}
