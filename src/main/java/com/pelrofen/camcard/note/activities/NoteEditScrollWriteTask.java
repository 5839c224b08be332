package com.pelrofen.camcard.note.activities;

class NoteEditScrollWriteTask implements Runnable {
    final NoteEditActivity activity;

    NoteEditScrollWriteTask(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        NoteEditActivity noteEditActivity = this.activity;
        // The target y is the value access$4900 gives for voiceContentLayout plus its measured
        // height, so its bottom edge comes into view.
        this.activity.scrollView.smoothScrollTo(0, (int) (NoteEditActivity.access$4900(noteEditActivity, noteEditActivity.voiceContentLayout) + this.activity.voiceContentLayout.getMeasuredHeight()));
    }
}
