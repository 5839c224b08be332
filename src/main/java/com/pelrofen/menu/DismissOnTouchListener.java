/*
 * Any touch event closes the PopupMenu's window if it is showing, then clears its focusability.
 * Returning true consumes the touch.
 */
package com.pelrofen.menu;

import android.view.MotionEvent;
import android.view.View;

class DismissOnTouchListener implements View.OnTouchListener {

    final PopupMenu popup;

    DismissOnTouchListener(PopupMenu popup) {
        this.popup = popup;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (popup.popupWindow != null && popup.popupWindow.isShowing()) {
            popup.popupWindow.dismiss();
            popup.popupWindow.setFocusable(false);
        }
        return true;
    }
}
