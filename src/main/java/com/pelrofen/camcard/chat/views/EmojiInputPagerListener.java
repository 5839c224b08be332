package com.pelrofen.camcard.chat.views;

import androidx.viewpager.widget.ViewPager;

/**
 * Updates the page indicator of an {@link EmojiInputView}.
 */
class EmojiInputPagerListener implements ViewPager.OnPageChangeListener {

    final EmojiInputView inputView;

    EmojiInputPagerListener(EmojiInputView inputView) {
        this.inputView = inputView;
    }

    /**
     * Scroll offsets and state changes are ignored. Only b moves the indicator.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator follows the selected page.
        inputView.indicator.setCurrentPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
