package com.pelrofen.camcard.note.activities;

/**
 * Reads the measured height when it runs, so audioLayout must already be measured; before
 * measuring, the height is zero.
 */
class ListScrollTask implements Runnable {
    final NoteEditActivity activity;

    ListScrollTask(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Scroll until the bottom edge of the audio list is reached.
        float h = this.activity.getViewTop(this.activity.voiceContentLayout) +
                this.activity.voiceContentLayout.getMeasuredHeight();
        // The float sum is truncated to whole pixels, e.g. top 80.7 plus height 300 scrolls to
        // 380.
        this.activity.scrollView.smoothScrollTo(0, (int) h);
    }
}
