/*
 * Resets and redraws the horizontal list when adapter data changes or is invalidated. Only a
 * change sets dataChanged, and both paths clear dirty before the reset.
 */
package com.pelrofen.view;

import android.database.DataSetObserver;

class HorizontalListViewDataObserver extends DataSetObserver
{
    public void onChanged()
    {
        listView.dataChanged = true;
        listView.dirty = false;
        listView.reset();
        // Schedules both a redraw and a new layout pass.
        listView.invalidate();
        listView.requestLayout();
    }

    public void onInvalidated()
    {
        listView.dirty = false;
        listView.reset();
        HorizontalListView.access$3200(listView);
        listView.invalidate();
        listView.requestLayout();
    }

    HorizontalListViewDataObserver(HorizontalListView horizontallistview)
    {
        super();
        listView = horizontallistview;
    }

    final HorizontalListView listView;
}
