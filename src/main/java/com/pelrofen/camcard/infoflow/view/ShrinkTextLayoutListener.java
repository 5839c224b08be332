/*
 * Global layout listener that unregisters itself on its first callback, then recomputes the owning
 * ShrinkTextView's ellipsized text with the width known after layout, showing it through
 * setTextDirectly so the stored raw text is kept.
 */
package com.pelrofen.camcard.infoflow.view;

import android.view.ViewTreeObserver;

class ShrinkTextLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    final ShrinkTextView shrinkTextView;
    ShrinkTextLayoutListener(ShrinkTextView shrinktextview) {
        shrinkTextView = shrinktextview;
    }

    public void onGlobalLayout() {
        ViewTreeObserver viewtreeobserver = shrinkTextView.getViewTreeObserver();
        viewtreeobserver.removeOnGlobalLayoutListener(this);
        shrinkTextView.setTextDirectly(shrinkTextView.computeEllipsizedText(), shrinkTextView.bufferType);
    }
}
