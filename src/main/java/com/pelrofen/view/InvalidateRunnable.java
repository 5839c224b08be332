/*
 * Redraws the list of the GroupCheckClickListener that posted it, once its delay ends.
 */
package com.pelrofen.view;

class InvalidateRunnable
        implements Runnable {
    final GroupCheckClickListener owner;

    InvalidateRunnable(GroupCheckClickListener owner) {
        this.owner = owner;
    }

    public void run() {
        owner.listView.invalidateViews();
    }
}
