package com.pelrofen.camcard.cardinfo.activities;

import androidx.viewpager.widget.ViewPager;

class CardSlideShowPageListener implements ViewPager.OnPageChangeListener {
    final CardSlideShowActivity activity;
    
    CardSlideShowPageListener(CardSlideShowActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag this fires again and again, with position as the leftmost visible page,
        // so it only updates once a page rests fully in view (this also covers the first layout).
        if (positionOffsetPixels != 0) {
            return;
        }
        updateForPage(position);
    }

    private void updateForPage(int position) {
        activity.currentPosition = position;
        // The rotation reads each image's own angle, so only the controls and the dots follow the
        // page.
        int type = activity.pagerAdapter.cardImages.get(position).getType();
        activity.updateControls(type);
        activity.updateIndicator(activity.currentPosition);
    }

    @Override
    public void onPageSelected(int position) {
        updateForPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
