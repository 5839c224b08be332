/*
 * Sets guideShowing when the touch's x position, in dp, is at or beyond scrollThreshold minus
 * LIST_LIMIT. Lifting the finger clears it and hides toastText.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.isshare.ColorResolver;

class ListTouchListener implements View.OnTouchListener {
    private final PeopleFragment fragment;
    int position;

    ListTouchListener(PeopleFragment cardListFragment) {
        fragment = cardListFragment;
        this.position = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        position = ColorResolver.pxToDp(fragment.getActivity(), (int) event.getX());
        // E.g. with scrollThreshold 360 and LIST_LIMIT 40, touches at x of 320 dp or more set the
        // flag.
        if (position >= fragment.scrollThreshold - PeopleFragment.LIST_LIMIT) {
            fragment.guideShowing = true;
        } else {
            fragment.guideShowing = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.guideShowing = false;
            fragment.toastText.setVisibility(View.GONE);
        }
        // Returning false lets the list handle the touch as usual.
        return false;
    }
}
