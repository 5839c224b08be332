package com.pelrofen.camcard.note.list;

/**
 * Asks the loader's owner to refresh the list when it runs.
 */
class RefreshNotesTask implements Runnable {
    final GroupSummaryLoader owner;

    RefreshNotesTask(GroupSummaryLoader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.refreshList();
    }
}
