/*
 * Click listener for one keyword cell that passes the cell's item view, its bound position and the
 * adapter's mode to the adapter's listener. It does nothing when no listener is set.
 */
package com.pelrofen.camcard.infoflow.adapter;

import android.view.View;

class KeyItemClickListener implements View.OnClickListener {

    final KeysAdapter adapter;
    final KeysAdapter.ChoseTabsViewHolder holder;
    final int position;

    KeyItemClickListener(KeysAdapter adapter, KeysAdapter.ChoseTabsViewHolder holder, int position){
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(holder.itemView,position,adapter.mode);
        }
    }
}
