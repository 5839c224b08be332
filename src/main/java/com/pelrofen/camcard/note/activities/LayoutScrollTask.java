package com.pelrofen.camcard.note.activities;

/**
 * Reads the measured height when it runs, so contentLayout must already be measured; before
 * measuring, the height is zero.
 */
class LayoutScrollTask implements Runnable {
    final NoteEditActivity activity;

    LayoutScrollTask(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Scroll until the bottom edge of the layout is reached.
        float h = this.activity.getViewTop(this.activity.contentLayout) +
                this.activity.contentLayout.getMeasuredHeight();
        // The float sum is truncated to whole pixels, e.g. top 120.5 plus height 400 scrolls to
        // 520.
        this.activity.scrollView.smoothScrollTo(0, (int) h);
    }
}
