/*
 * Runnable that shows the record layout through showRecordLayout(true) when it is posted and run
 * later.
 */
package com.pelrofen.camcard.note.activities;

class NoteEditDelayedAction implements Runnable {
    final NoteEditActivity activity;

    NoteEditDelayedAction(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.showRecordLayout(true);
    }
}
