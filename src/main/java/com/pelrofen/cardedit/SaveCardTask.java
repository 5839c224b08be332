package com.pelrofen.cardedit;

/**
 * Runs on the message thread: saves the name and company (which gives a new e-card its id), then
 * the contact fields, and tells the editor's handler 1 on success or 2 on a failure.
 */
final class SaveCardTask implements Runnable {
    final CardEditActivity activity;

    SaveCardTask(CardEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean saved = CardEditActivity.saveEcard(activity) && CardEditActivity.saveCardInfo(activity);
        activity.uiHandler.sendEmptyMessage(saved ? 1 : 2);
    }
}
