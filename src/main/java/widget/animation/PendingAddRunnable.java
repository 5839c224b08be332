/*
 * Starts every queued move in one batch through animateMoveImpl with its stored start and end
 * coordinates. It then empties the batch and removes it from owner.movesList.
 */
package widget.animation;

import java.util.ArrayList;

class PendingAddRunnable
        implements Runnable {
    final RecyclerItemAnimator owner;
    final ArrayList<RecyclerItemAnimator.MoveInfo> pendingItems;

    PendingAddRunnable(RecyclerItemAnimator animator, ArrayList<RecyclerItemAnimator.MoveInfo> arraylist) {
        owner = animator;
        pendingItems = arraylist;
    }

    @Override
    public void run() {
        for (RecyclerItemAnimator.MoveInfo moveinfo : pendingItems) {
            owner.animateMoveImpl(moveinfo.holder, moveinfo.fromX, moveinfo.fromY, moveinfo.toX, moveinfo.toY);
        }

        // Emptied and then dropped from movesList, so later passes over that list no longer see
        // this batch.
        pendingItems.clear();
        owner.movesList.remove(pendingItems);
    }
}
