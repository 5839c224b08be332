package com.pelrofen.camcard.cardinfo.activities;

import androidx.viewpager.widget.ViewPager;

class CardSlideShowPageListener implements ViewPager.OnPageChangeListener {
    final CardSlideShowActivity activity;
    
    CardSlideShowPageListener(CardSlideShowActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // All updates happen here. During a drag this fires again and again, with position as the
        // leftmost visible page; the selected and state callbacks do nothing.
        activity.currentPosition = position;
        // The rotation reads each image's own angle, so only the controls and the dots follow the
        // page.
        int type = activity.pagerAdapter.cardImages.get(position).getType();
        activity.updateControls(type);
        activity.updateIndicator(activity.currentPosition);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
