package com.pelrofen.camcard.note.activities;

class NoteEditScrollOptionTask implements Runnable {
    final NoteEditActivity activity;

    NoteEditScrollOptionTask(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        NoteEditActivity noteEditActivity = this.activity;
        // The target y is the top (getViewTop) of photosView plus its measured height, so
        // its bottom edge comes into view.
        this.activity.scrollView.smoothScrollTo(0, (int) (noteEditActivity.getViewTop(noteEditActivity.photosView) + this.activity.photosView.getMeasuredHeight()));
    }
}
