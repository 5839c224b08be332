/*
 * Batch task for AssistantItemAnimator: each PendingRemoval in the list is handed to a static
 * method of the owner. Then the emptied list is removed from pendingRemovalLists, so the owner no
 * longer holds it.
 */
package com.pelrofen.camcard.assistant;

import java.util.ArrayList;

/**
 * Runs one queued batch of removals, then drops the batch from the owner.
 */
class ClearPendingRemovalRunnable implements Runnable {
    final AssistantItemAnimator owner;
    final ArrayList items;

    ClearPendingRemovalRunnable(AssistantItemAnimator owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        for (AssistantItemAnimator.PendingRemoval removal : (ArrayList<AssistantItemAnimator.PendingRemoval>) items) {
            AssistantItemAnimator.access$3500(owner, removal);
        }
        items.clear();
        owner.pendingRemovalLists.remove(items);
    }
}
