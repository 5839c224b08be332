/*
 * Marks the keyboard as shown when the search input is tapped, so RootTouchListener hides it on
 * the next root touch.
 */
package com.pelrofen.camcard.search;

import android.view.View;

class InputFocusClickListener implements View.OnClickListener {
    final AllSearchContentActivity activity;

    InputFocusClickListener(AllSearchContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.keyboardShown = true;
    }
}
