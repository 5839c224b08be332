/*
 * Runnable that asks the activity to show the record layout when run.
 */
package com.pelrofen.camcard.note.activities;

class InputVisibilityTask implements Runnable {
    final NoteEditActivity activity;

    InputVisibilityTask(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.showRecordLayout(true);
    }
}
