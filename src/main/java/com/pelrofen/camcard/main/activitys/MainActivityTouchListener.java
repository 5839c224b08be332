/*
 * Dismisses the activity's creation-flow guide on the first touch and clears the field, so later
 * touches do nothing.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.MotionEvent;
import android.view.View;

class MainActivityTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    MainActivityTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.activity.createFlowGuideManager != null) {
            this.activity.createFlowGuideManager.dismiss();
            this.activity.createFlowGuideManager = null;
        }
        // Returns false so the touch still reaches the view's normal handling.
        return false;
    }
}
