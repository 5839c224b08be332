/*
 * The pressed row is recorded in onInterceptTouchEvent at ACTION_DOWN, before the rows handle the
 * touch. onTouchEvent then swallows moves while a drag is pending and, on the lift, compares the
 * row under the finger with the recorded one. The listener gets both positions minus the header
 * count only if both lie below the headers and the lift lands on a row; a cancel or a lift off the
 * rows just ends the drag.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to another place when dragging is enabled: pressing a row and
 * lifting the finger over another row tells the drop listener both positions (header rows not
 * counted).
 */
public class TouchInterceptor extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private boolean dragEnabled;
    /**
     * INVALID_POSITION while no drag is pending; set by a press over a row and reset on up or
     * cancel.
     */
    private int dragFrom = AdapterView.INVALID_POSITION;

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // pointToPosition gives INVALID_POSITION when the press is not over a row, so no drag
            // starts.
            dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (dragEnabled && dragFrom != AdapterView.INVALID_POSITION) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Consuming moves keeps the list from scrolling while a row is held.
                return true;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                int from = dragFrom;
                // Cleared before the checks, so each drag ends in at most one drop even when the
                // lift is rejected.
                dragFrom = AdapterView.INVALID_POSITION;
                if (action == MotionEvent.ACTION_UP && to != AdapterView.INVALID_POSITION
                        && from >= getHeaderViewsCount() && to >= getHeaderViewsCount() && dropListener != null) {
                    // Example: with one header, pressing position 3 and lifting over position 1
                    // reports drop(2, 0).
                    dropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
                    return true;
                }
            }
        }
        // Other events and rejected lifts get the list's own handling.
        return super.onTouchEvent(ev);
    }
}
