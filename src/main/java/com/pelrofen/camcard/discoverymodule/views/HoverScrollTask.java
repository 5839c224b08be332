/*
 * A posted task that moves the hovering content between its container and the owner view, based on
 * one scroll position. At or past hoverOffset the content is moved onto the owner, which pins it
 * in place. Below that offset it goes back into its container.
 */
package com.pelrofen.camcard.discoverymodule.views;

class HoverScrollTask implements Runnable {
    final MyHoveringScrollView owner;
    final int scrollY;

    HoverScrollTask(MyHoveringScrollView owner, int scrollY) {
        this.owner = owner;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        if (owner.hoverContainer == null) {
            return; // just ignore if not set up
        }

        // The parent checks stop a move from happening twice when several scroll updates are
        // queued.
        if (scrollY >= owner.hoverOffset && owner.content.getParent() == owner.hoverContainer) {
            owner.hoverContainer.removeView(owner.content);
            owner.addView(owner.content);
        } else if (scrollY < owner.hoverOffset) {
            if (owner.content.getParent() == owner) {
                owner.removeView(owner.content);
                owner.hoverContainer.addView(owner.content);
            }
        }
    }
}
