/*
 * Batch task for AssistantItemAnimator: each PendingMove in the list is passed to the owner's
 * runPendingMove with its holder and its start and end coordinates. The list is emptied before it
 * is removed from pendingMoveLists.
 */
package com.pelrofen.camcard.assistant;

import java.util.ArrayList;

/**
 * Runs one queued batch of moves, then drops the batch from the owner.
 */
class ApplyPendingChangesRunnable implements Runnable {
    final AssistantItemAnimator owner;
    final ArrayList items;

    ApplyPendingChangesRunnable(AssistantItemAnimator owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        for (AssistantItemAnimator.PendingMove move : (ArrayList<AssistantItemAnimator.PendingMove>) items) {
            owner.runPendingMove(move.holder, move.fromX, move.fromY, move.toX, move.toY);
        }
        items.clear();
        owner.pendingMoveLists.remove(items);
    }
}
