/*
 * Holds a position, payload and visibility flag so that an item update can run later. When run, it
 * applies them through the list helper's updateItem on whatever thread runs it.
 */
package com.pelrofen.camcard.infoflow;

class ListItemUpdateRunnable implements Runnable {

    final MyInfoFlowList list;
    final int position;
    final Object payload;
    final boolean visible;

    ListItemUpdateRunnable(MyInfoFlowList list, int position, Object payload, boolean visible) {
        this.list = list;
        this.position = position;
        this.payload = payload;
        this.visible = visible;
    }

    @Override
    public void run() {
        this.list.listHelper.updateItem(this.position, this.payload, this.visible);
    }
}
