package com.pelrofen.camcard.cardinfo.fragments;

import android.view.View;

/**
 * After a layout of the scroll stub, sizes the spacer under the content; when the stub's size or
 * the height of the scroll view's content changed, keeps the content below the card image, and the
 * task it posts adds the listener again.
 */
class ScrollSettleListener implements View.OnLayoutChangeListener {
    final AbsCardViewFragmentNewStyle fragment;
    int contentHeight = -1;

    ScrollSettleListener(AbsCardViewFragmentNewStyle fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AbsCardViewFragmentNewStyle.sizeEmptyInsertSpace(fragment);
        // A layout in place (the toolbar's title changing while the user scrolls) keeps the
        // scroll position, so a card picture pulled into view stays there.
        int height = fragment.scrollView.getChildAt(0).getHeight();
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop && height == contentHeight) {
            return;
        }
        contentHeight = height;
        v.removeOnLayoutChangeListener(this);
        v.post(new ScrollSettleTask(this));
    }
}
