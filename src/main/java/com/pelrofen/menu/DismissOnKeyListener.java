/*
 * Handles keys for a PopupMenu. Back closes the window if it is showing. The first Menu press only
 * sets menuKeyPressed; any Menu press after that closes the window. Every key returns true, so all
 * keys are consumed.
 */
package com.pelrofen.menu;

import android.view.KeyEvent;
import android.view.View;

class DismissOnKeyListener implements View.OnKeyListener {

    final PopupMenu popup;

    DismissOnKeyListener(PopupMenu popup) {
        this.popup = popup;

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (popup.popupWindow != null && popup.popupWindow.isShowing()) {
                    popup.popupWindow.dismiss();
                    popup.popupWindow.setFocusable(false);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // The flag is never reset here, so every Menu press after the first one dismisses
                // the window.
                if (popup.menuKeyPressed) {
                    if (popup.popupWindow != null && popup.popupWindow.isShowing()) {
                        popup.popupWindow.dismiss();
                        popup.popupWindow.setFocusable(false);
                    }
                }
                else {
                    popup.menuKeyPressed = true;
                }

            default:

                break;
        }
        return true;
    }
}
