package com.pelrofen.camcard.chat.views;

import androidx.viewpager.widget.ViewPager;

/**
 * Updates the page indicator of an {@link EmojiInputView}.
 */
class EmojiInputPagerListener implements ViewPager.e {

    final EmojiInputView inputView;

    EmojiInputPagerListener(EmojiInputView inputView) {
        this.inputView = inputView;
    }

    /**
     * Scroll offsets and state changes are ignored. Only b moves the indicator.
     */
    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void b(int position) {
        // The indicator follows the position passed to b.
        inputView.indicator.selectIndicator(position);
    }

    @Override
    public void a(int state) {
    }
}
