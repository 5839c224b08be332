/*
 * Touch listener that darkens an ImageView's drawable while it is pressed, clears the tint on
 * release or cancel, and turns a release into a click.
 */
package com.pelrofen.camcard.infoflow.view;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageDimTouchListener implements View.OnTouchListener {

    public ImageDimTouchListener() {
    }

    public boolean onTouch(View view, MotionEvent motionevent) {
        // Views that are not ImageViews are not handled, so their events pass on to other
        // handlers.
        if (!((view instanceof ImageView))) {
            return false;
        }

        ImageView imageview = (ImageView) view;
        switch (motionevent.getAction()) {

            // 0 is ACTION_DOWN; a MULTIPLY filter with gray darkens each colour channel of the
            // drawable.
            case 0:
                if (imageview != null && imageview.getDrawable() != null) {
                    imageview.getDrawable().setColorFilter(0xff888888, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                break;

            // 1 is ACTION_UP: the click fires first, then the tint is cleared exactly as for 3,
            // ACTION_CANCEL.
            case 1:
                view.performClick();
                // falls through to clear the filter

            case 3:
                if (imageview != null && imageview.getDrawable() != null) {
                    imageview.getDrawable().clearColorFilter();
                }
                break;
        }

        // Every event on an ImageView is consumed, so the click comes only from the performClick
        // call above.
        return true;
    }
}
