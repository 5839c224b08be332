/*
 * Keeps an Indicator in step with a ViewPager by passing on each selected page index; scroll
 * progress and state changes are ignored, and the CaptureTipsActivity argument is not kept.
 */
package com.pelrofen.camcard;

import androidx.viewpager.widget.ViewPager;

import com.pelrofen.view.Indicator;

class IndicatorPageListener implements ViewPager.OnPageChangeListener {

    final Indicator indicator;

    IndicatorPageListener(CaptureTipsActivity activity, Indicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Only onPageSelected updates the indicator, selecting the page it receives.
     */
    @Override
    public void onPageSelected(int position) {
        indicator.setCurrentPage(position);
    }

}
