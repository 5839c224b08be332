package com.pelrofen.camcard.assistant;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Runs one queued batch of view holders, then drops the batch from the owner.
 */
class ProcessPendingHolderRunnable implements Runnable {
    final AssistantItemAnimator owner;
    final ArrayList items;

    ProcessPendingHolderRunnable(AssistantItemAnimator owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        // Holders run in list order. The batch is cleared only after every holder has run.
        for (RecyclerView.ViewHolder holder : (ArrayList<RecyclerView.ViewHolder>) items) {
            owner.runPendingHolder(holder);
        }
        // remove(Object) matches by equals, so after the clear the first empty list in
        // pendingHolderLists is removed.
        items.clear();
        owner.pendingHolderLists.remove(items);
    }
}
