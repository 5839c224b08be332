/*
 * Routes a tap on a synced card row to the adapter's itemClickListener.onCardClick, passing the
 * tapped view and the position fixed when the listener was built.
 */
package com.pelrofen.camcard.cloudsync.adapter;

import android.view.View;

class SyncedCardClickListener implements View.OnClickListener {
    final int position;
    final SyncedCardAdapter adapter;

    SyncedCardClickListener(SyncedCardAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.adapter.itemClickListener.onCardClick(view, this.position);
    }
}
