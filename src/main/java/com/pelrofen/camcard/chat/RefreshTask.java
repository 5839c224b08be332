package com.pelrofen.camcard.chat;

/**
 * Ends the refresh state of the fragment's pullDownView.
 */
class RefreshTask implements Runnable {
    final NotificationRefreshListener target;

    RefreshTask(NotificationRefreshListener t) {
        target = t;
    }

    @Override
    public void run() {
        target.fragment.pullDownView.onRefreshComplete();
    }
}
