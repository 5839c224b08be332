/*
 * Touch listener on the result list that hides the soft keyboard on any touch while the activity
 * is live, returning false so the list still scrolls and handles clicks.
 */
package com.pelrofen.camcard.search;

import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.util.PermissionRequester;

import com.pelrofen.camcard.Util;

class FragmentTouchListener implements View.OnTouchListener {
    final SearchContentFragment fragment;

    FragmentTouchListener(SearchContentFragment searchContentFragment) {
        this.fragment = searchContentFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(!Util.isActivityFinished(fragment.getActivity())) {
            PermissionRequester.hideSoftInput(fragment.getActivity());

        }
        return false;
    }
}
