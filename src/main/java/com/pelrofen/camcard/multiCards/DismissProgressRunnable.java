/*
 * Closes the sheet of the owning AddEcardRunnable's fragment, then its progress dialog if one was
 * created.
 */
package com.pelrofen.camcard.multiCards;

class DismissProgressRunnable implements Runnable {
    final AddEcardRunnable task;

    DismissProgressRunnable(AddEcardRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.dismiss();
        if (task.fragment.progressDialog != null) {
            task.fragment.progressDialog.dismiss();
        }
    }
}
