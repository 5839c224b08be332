/*
 * A posted task that finds the hover container inside the scroll content and records where
 * hovering begins. It pins the container's height to its first child's measured height, so the
 * container keeps its space when that child is moved out. It also stores the container's top as
 * the hover offset.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.view.ViewGroup;

class HoverContainerTask implements Runnable {
    final MyHoveringScrollView owner;
    final int resId;

    HoverContainerTask(MyHoveringScrollView owner, int resId) {
        this.owner = owner;
        this.resId = resId;
    }

    @Override
    public void run() {
        // just ignore if not set up
        if (owner.scrollContent == null) {
            return;
        }

        owner.hoverContainer = owner.scrollContent.findViewById(resId);

        int heightHint = owner.hoverContainer.getChildAt(0).getMeasuredHeight();
        // A height of zero means the child has not been measured yet. In that case the height and
        // offset stay unchanged, but content is still set.
        if (heightHint > 0) {
            owner.heightFixed = true;
            ViewGroup.LayoutParams layoutParams = owner.hoverContainer.getLayoutParams();
            layoutParams.height = heightHint;
            owner.hoverContainer.setLayoutParams(layoutParams);
            owner.hoverOffset = owner.hoverContainer.getTop();
        }
        owner.content = owner.hoverContainer.getChildAt(0);
    }
}
