package com.pelrofen.camcard;

import androidx.viewpager.widget.ViewPager;

import com.pelrofen.view.Indicator;

class IndicatorPageListener implements ViewPager.OnPageChangeListener {

    final Indicator indicator;

    IndicatorPageListener(CaptureTipsActivity activity, Indicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int i, float f, int j) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Only onPageSelected updates the indicator, selecting the page it receives.
     */
    @Override
    public void onPageSelected(int arg0) {
        indicator.setCurrentPage(arg0);
    }

}
