/*
 * Starts every queued change in one batch through animateChangeImpl. It then empties the batch and
 * removes it from owner.changesList.
 */
package widget.animation;

import java.util.ArrayList;

class PendingRemoveRunnable
        implements Runnable {
    final RecyclerItemAnimator owner;
    final ArrayList<RecyclerItemAnimator.ChangeInfo> pendingItems;

    PendingRemoveRunnable(RecyclerItemAnimator animator, ArrayList<RecyclerItemAnimator.ChangeInfo> arraylist) {
        owner = animator;
        pendingItems = arraylist;
    }

    @Override
    public void run() {
        for (RecyclerItemAnimator.ChangeInfo changeinfo : pendingItems) {
            owner.animateChangeImpl(changeinfo);
        }

        // Emptied and then dropped from changesList, so later passes over that list no longer see
        // this batch.
        pendingItems.clear();
        owner.changesList.remove(pendingItems);
    }
}
