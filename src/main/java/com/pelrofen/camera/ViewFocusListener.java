/*
 * Keeps a view and an enabled flag set to true at construction; the layout-change callback does
 * nothing.
 */
package com.pelrofen.camera;

import android.view.View;

public class ViewFocusListener implements FocusListener {

    private boolean enabled;
    private View view;

    public ViewFocusListener(View view)  {
        this.view = view;
        enabled = true;
    }

    public void onLayoutChanged(boolean landscape, int w, int h, int l, int t) {
    }
}
