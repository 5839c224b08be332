/*
 * Wraps a layout request on the horizontal list in a Runnable so it can run later, for example
 * when posted.
 */
package com.pelrofen.view;

class HorizontalListViewLayoutRunnable implements Runnable
{

    public void run()
    {
        listView.requestLayout();
    }

    HorizontalListViewLayoutRunnable(HorizontalListView horizontallistview)
    {
        super();
        listView = horizontallistview;
    }

    final HorizontalListView listView;
}
