/*
 * Starts the add animation for every queued holder in one batch through animateAddImpl. It then
 * empties the batch and removes it from owner.additionsList.
 */
package widget.animation;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class PendingViewRunnable
        implements Runnable {
    final RecyclerItemAnimator owner;
    final ArrayList<RecyclerView.ViewHolder> pendingItems;

    PendingViewRunnable(RecyclerItemAnimator animator, ArrayList<RecyclerView.ViewHolder> arraylist) {
        owner = animator;
        pendingItems = arraylist;
    }

    @Override
    public void run() {
        for (RecyclerView.ViewHolder viewHolder : pendingItems) {
            owner.animateAddImpl(viewHolder);
        }
        // Emptied and then dropped from additionsList, so later passes over that list no longer
        // see this batch.
        pendingItems.clear();
        owner.additionsList.remove(pendingItems);
    }
}
