/*
 * When the contact view collapses and a scroll view exists, posts ScrollToTopTask on the contact
 * view, so the scroll check runs later on the UI thread.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import com.pelrofen.camcard.cardinfo.views.CardContactViewNewStyle;

class ScrollChangeListener implements CardContactViewNewStyle.ExpandListener {
    final AbsCardViewFragmentNewStyle fragment;

    ScrollChangeListener(AbsCardViewFragmentNewStyle fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onExpandChanged(boolean expanded) {
        if (!expanded && fragment.scrollView != null) {
            fragment.contactView.post(new ScrollToTopTask(this));
        }
    }
}
