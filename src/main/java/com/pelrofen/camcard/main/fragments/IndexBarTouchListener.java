/*
 * Touch listener that converts the touch x position to dp and sets the fragment's unusedFlag while
 * the touch lies within pageSize dp of the screen's right edge. On ACTION_UP it clears the flag
 * and hides the toast view.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.MotionEvent;
import android.view.View;

import display.DisplayUtil;

class IndexBarTouchListener implements View.OnTouchListener {
    final GroupMemberFragment fragment;
    /**
     * Holds the x position of the latest touch, in dp.
     */
    int touchIndex;

    IndexBarTouchListener(GroupMemberFragment fragment) {
        this.fragment = fragment;
        this.touchIndex = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchIndex = DisplayUtil.pxToDp(fragment.getActivity(),
                (int) event.getX());
        // Example: with screenWidthDp 360 and a pageSize of 30, a touch at 340 dp sets the flag
        // and one at 320 dp clears it.
        if (touchIndex >= fragment.screenWidthDp - PeopleFragment.pageSize) {
            fragment.unusedFlag = true;
        } else {
            fragment.unusedFlag = false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.unusedFlag = false;
            fragment.toastView.setVisibility(View.GONE);
        }
        return false; // don't consume the event
    }
}
