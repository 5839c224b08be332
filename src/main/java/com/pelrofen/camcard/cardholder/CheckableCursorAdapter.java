/*
 * Delegates counts, items, ids and observer registration to the wrapped SimpleCursorAdapter, and
 * only adds a check state to each row view. Changes that the inner adapter reports therefore reach
 * the list directly. The mode and selectionState are read from the list view fresh on every
 * getView.
 */
package com.pelrofen.camcard.cardholder;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleCursorAdapter;

/**
 * Wraps a MulSelectListView's cursor adapter: the rows are the inner adapter's, and in
 * MULTI_SELECT mode each row shows whether it is checked.
 */
class CheckableCursorAdapter extends BaseAdapter {
    private final MulSelectListView listView;
    private final SimpleCursorAdapter inner;

    CheckableCursorAdapter(MulSelectListView listView, SimpleCursorAdapter inner) {
        this.listView = listView;
        this.inner = inner;
    }

    SimpleCursorAdapter getInnerAdapter() {
        return inner;
    }

    @Override
    public int getCount() {
        return inner.getCount();
    }

    @Override
    public Object getItem(int position) {
        return inner.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return inner.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return inner.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inner adapter builds and recycles the rows; showCheck is then called on every call,
        // with checked true or false.
        View view = inner.getView(position, convertView, parent);
        // Outside MULTI_SELECT, or with no selection state, each row is shown unchecked; selection
        // is keyed by row id, not by position.
        boolean checked = listView.mode == ViewMode.MULTI_SELECT && listView.selectionState != null
                && listView.selectionState.contains(getItemId(position));
        SelectionState.showCheck(view, checked);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        inner.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        inner.unregisterDataSetObserver(observer);
    }
}
