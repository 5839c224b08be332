/*
 * Removes the Switcher's hint text view from the window manager.
 */
package com.pelrofen.camera;

class HideHintRunnable implements Runnable {

    final Switcher switcher;

    HideHintRunnable(Switcher switcher) {

        this.switcher = switcher;
    }


    @Override
    public void run() {

        // The popupShown flag, which is cleared after removal, keeps a repeated run from removing
        // the view twice.
        if (this.switcher.textView != null && this.switcher.popupShown) {
            this.switcher.windowManager.removeView(this.switcher.textView);
            this.switcher.popupShown = false;
        }
    }
}
