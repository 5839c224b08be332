/*
 * Keeps the image activity in step with the pager. Each page selection writes the new index into
 * the activity's position field and moves its page indicator to match, while scroll callbacks do
 * nothing.
 */
package com.pelrofen.camcard.infoflow;

import androidx.viewpager.widget.ViewPager;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

    final ShowInfoFlowImageActivity  activity;

    ImagePageChangeListener(ShowInfoFlowImageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        activity.position = index;
        activity.indicator.setCurrentPage(index);
    }

}
