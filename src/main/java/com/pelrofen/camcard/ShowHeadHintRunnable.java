package com.pelrofen.camcard;

/** Opens the card editor's head picture choices (dialog 101) while the editor is still open. */
class ShowHeadHintRunnable implements Runnable {
    final EditContactActivity2 activity;

    ShowHeadHintRunnable(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.showDialog(101);
        }
    }
}
