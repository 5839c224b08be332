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
        int type = activity.slideAdapter.items.get(position).getType();
        activity.updateAngle(activity.slideAdapter.items.get(position).getAngle());
        activity.updateType(type);
        activity.updatePage(activity.currentPosition);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
