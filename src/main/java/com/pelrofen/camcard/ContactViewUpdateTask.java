package com.pelrofen.camcard;

import android.graphics.Rect;
import android.view.View;

/**
 * Wraps the view refresh as a Runnable so it can be posted to run later: the editor's scroll view
 * scrolls until the field (just added, so laid out by now) is in sight.
 */
class ContactViewUpdateTask implements Runnable {
    final EditContactActivity2 activity;
    final View view;

    ContactViewUpdateTask(EditContactActivity2 editContactActivity2, View view) {
        this.activity = editContactActivity2;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.requestRectangleOnScreen(new Rect(0, 0, this.view.getWidth(), this.view.getHeight()), false);
    }
}
