/*
 * Item-click listener whose constructor and callback both do nothing; the fragment passed in is
 * not kept.
 */
package com.pelrofen.camcard.chat;

import android.view.View;
import android.widget.AdapterView;

class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    EmptyItemClickListener(ChatsDetailFragment owner) {
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
