package com.pelrofen.camcard.cardholder;

import android.view.View;
import android.widget.AdapterView;

/**
 * A MulSelectListView's row taps: in MULTI_SELECT mode a tap checks or unchecks the row; then the
 * list's own listener, when one is set, hears the tap.
 */
class CheckableItemClickListener implements AdapterView.OnItemClickListener {
    private final MulSelectListView listView;
    private final AdapterView.OnItemClickListener listener;

    CheckableItemClickListener(MulSelectListView listView, AdapterView.OnItemClickListener listener) {
        this.listView = listView;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listView.mode == ViewMode.MULTI_SELECT) {
            if (listView.selectionState == null) {
                listView.selectionState = new SelectionState(listView);
            }
            listView.selectionState.toggle(position, id, view);
        }
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
    }
}
