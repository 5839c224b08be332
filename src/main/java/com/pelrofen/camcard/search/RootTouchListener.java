/*
 * Hides the soft keyboard on the first press or drag on the root layout after it was shown. It
 * clears keyboardShown so later touches skip the call. Returning false lets the touch reach other
 * handlers.
 */
package com.pelrofen.camcard.search;

import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.util.PermissionRequester;

class RootTouchListener implements View.OnTouchListener {
    final AllSearchContentActivity activity;

    RootTouchListener(AllSearchContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.keyboardShown) {
            if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                if(!activity.isFinishing()) {
                    PermissionRequester.hideSoftInput(activity, activity.searchInput);
                    activity.keyboardShown = false;
                }
            }
        }
        return false;
    }
}
