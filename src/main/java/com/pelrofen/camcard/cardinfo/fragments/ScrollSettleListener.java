package com.pelrofen.camcard.cardinfo.fragments;

import android.view.View;

/**
 * After a layout of the scroll stub, sizes the spacer under the content and keeps the content
 * below the card image; the task it posts adds the listener again.
 */
class ScrollSettleListener implements View.OnLayoutChangeListener {
    final AbsCardViewFragmentNewStyle fragment;

    ScrollSettleListener(AbsCardViewFragmentNewStyle fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.removeOnLayoutChangeListener(this);
        AbsCardViewFragmentNewStyle.access$3200(fragment);
        v.post(new ScrollSettleTask(this));
    }
}
