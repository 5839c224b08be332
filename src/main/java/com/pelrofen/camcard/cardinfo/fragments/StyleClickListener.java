/*
 * Shared click handler for three views. The overlay forwards its click to the card image panel,
 * the panel opens the card image slideshow, and the header toggles the scroll position.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.view.View;

class StyleClickListener implements View.OnClickListener {
    final AbsCardViewFragmentNewStyle fragment;

    StyleClickListener(AbsCardViewFragmentNewStyle fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v == fragment.overlayView) {
            fragment.cardImagePanel.performClick();
        } else if (v == fragment.cardImagePanel) {
            AbsCardViewFragmentNewStyle.callShowCardImageSlideShow(fragment);
        } else if (v == fragment.headerView && !fragment.fromContactHint && fragment.hasCardImage) {
            // The header toggles only without fromContactHint and with a card image. Below
            // cardImageHeight it smooth-scrolls to that offset, and otherwise it scrolls back to
            // the top.
            if (fragment.scrollView.getScrollY() < fragment.cardImageHeight) {
                fragment.scrollView.smoothScrollTo(0, fragment.cardImageHeight);
            } else {
                fragment.scrollView.smoothScrollTo(0, 0);
            }
        }
    }
}
