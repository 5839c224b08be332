/*
 * Sends every touch to the list's gesture detector and reports the event consumed exactly when the
 * detector handles it.
 */
package com.pelrofen.view;

import android.view.MotionEvent;
import android.view.View;

class HorizontalListViewTouchListener implements android.view.View.OnTouchListener
{

    public boolean onTouch(View v, MotionEvent event)
    {
        return listView.gestureDetector.onTouchEvent(event);
    }

    HorizontalListViewTouchListener(HorizontalListView horizontallistview)
    {
        super();
        listView = horizontallistview;
    }

    final HorizontalListView listView;
}
