/*
 * Loads PurchaseActivity's items on a worker thread, copies them into activity.items, then posts
 * message 4 to the front of the queue, or message 7 when no items came back.
 */
package com.pelrofen.camcard.findcompany;

import java.util.List;

class CompanyListLoader implements Runnable {

    final PurchaseActivity activity;

    CompanyListLoader(PurchaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        List<PurchaseActivity.PurchaseItem> items =  activity.getItems();
        if(items != null) {
            activity.items.clear();
            activity.items.addAll(items);
            // Posting at the front of the queue means message 4 runs before any messages already
            // waiting.
            activity.handler.sendMessageAtFrontOfQueue( activity.handler.obtainMessage(4));
        } else {
            activity.handler.sendEmptyMessage(7);
        }
    }
}
