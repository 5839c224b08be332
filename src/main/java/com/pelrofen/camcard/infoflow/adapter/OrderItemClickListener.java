/*
 * Click handler for one OrderedItemAdapter cell. It forwards the cell's whole item view, its bound
 * position and the adapter's mode to the adapter's listener; a null listener means the click is
 * ignored.
 */
package com.pelrofen.camcard.infoflow.adapter;

import android.view.View;

class OrderItemClickListener implements android.view.View.OnClickListener{
    final OrderedItemAdapter adapter;
    final OrderedItemAdapter.TagViewHolder holder;
    final int position;

    OrderItemClickListener(OrderedItemAdapter adapter, OrderedItemAdapter.TagViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    public void onClick(View view) {
        if(adapter.listener != null)
            adapter.listener.onItemClick(holder.itemView, position, adapter.mode);
    }
}
