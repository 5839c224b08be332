package com.pelrofen.camcard.settings;

/**
 * Posted after the list is rebuilt, so the selection goes back to the position recorded before the
 * ignore.
 */
class ScrollToPositionTask implements Runnable {

    /** The listener. */
    final MergeConfirmClickListener listener;

    /**
     * Instantiates a new scroll to position task.
     * 
     * @param l the listener
     */
    ScrollToPositionTask(final MergeConfirmClickListener l) {
        super();
        this.listener = l;
    }

    @Override
    public void run() {
        listener.parentListener.activityRef.activity.listView
                .setSelection(listener.parentListener.activityRef.activity.firstVisiblePosition);
    }

}
