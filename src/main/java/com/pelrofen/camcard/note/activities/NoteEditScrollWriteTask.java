package com.pelrofen.camcard.note.activities;

class NoteEditScrollWriteTask implements Runnable {
    final NoteEditActivity activity;

    NoteEditScrollWriteTask(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        NoteEditActivity noteEditActivity = this.activity;
        // The target y is the top (getViewTop) of voiceContentLayout plus its measured
        // height, so its bottom edge comes into view.
        this.activity.scrollView.smoothScrollTo(0, (int) (noteEditActivity.getViewTop(noteEditActivity.voiceContentLayout) + this.activity.voiceContentLayout.getMeasuredHeight()));
    }
}
