/*
 * Keeps the guide dialog's page indicator in step with the ViewPager by reacting only to page
 * selection.
 */
package com.pelrofen.advancedaccount;

import androidx.viewpager.widget.ViewPager;

class VipGuidePageListener implements ViewPager.OnPageChangeListener {
    final VipGuideDialog dialog;

    VipGuidePageListener(VipGuideDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Order matters: the old dot is cleared using currentIndex before it is overwritten. For
        // example, moving from page 0 to 2 lights 2, dims 0, then stores 2.
        if (position != dialog.currentIndex) {
            dialog.updateIndicator(position, true);
            dialog.updateIndicator(dialog.currentIndex, false);
            dialog.currentIndex = position;
            dialog.indicatorLayout.invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
