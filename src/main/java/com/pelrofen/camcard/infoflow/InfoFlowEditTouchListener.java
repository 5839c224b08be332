/*
 * Lets the post text editor scroll on its own inside a scrolling parent by stopping the parent
 * from intercepting touches while the finger is on the editor.
 */
package com.pelrofen.camcard.infoflow;

import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.BCRLite.R;

class InfoFlowEditTouchListener implements View.OnTouchListener {
    InfoFlowEditTouchListener(CreatedInfoFlowActivity createdInfoFlowActivity) {
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (v.getId() == R.id.et_edit_info_flow) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking with 255 keeps the action code, and 1 is ACTION_UP, after which the parent
            // may intercept again. Returning false lets the editor still handle every event.
            if ((motionEvent.getAction() & 255) == 1) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }
}
