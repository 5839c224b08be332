/*
 * Runnable that asks the presenter of the owning LoadGroupsRunnable to refresh its list when run.
 */
package com.pelrofen.camcard.note.list;

class RefreshNotesTask implements Runnable {
    final LoadGroupsRunnable owner;

    RefreshNotesTask(LoadGroupsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.presenter.refreshList();
    }
}
