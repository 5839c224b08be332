/*
 * A posted task that registers the hovering view as scroll listener on its first child, a
 * ScrollViewWithInfiniteLoopGallery. It also records that scroll view's first child as the scroll
 * content, which is later searched for the hover container.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.view.ViewGroup;

class HoverSetupTask implements Runnable {
    final MyHoveringScrollView hoverView;

    HoverSetupTask(MyHoveringScrollView hoverView) {
        this.hoverView = hoverView;
    }

    @Override
    public void run() {
        ScrollViewWithInfiniteLoopGallery container = (ScrollViewWithInfiniteLoopGallery) hoverView.getChildAt(0);
        container.setListener(hoverView);
        hoverView.scrollContent = (ViewGroup) container.getChildAt(0);
    }
}
