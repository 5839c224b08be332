package com.pelrofen.camcard;

import androidx.viewpager.widget.ViewPager;

import com.pelrofen.view.Indicator;

class IndicatorPageListener implements ViewPager.e {

    final Indicator indicator;

    IndicatorPageListener(CaptureTipsActivity activity, Indicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void a(int i, float f, int j) {
    }

    @Override
    public void a(int arg0) {
    }

    /**
     * Only b updates the indicator, selecting the index it receives. Both a overloads do nothing.
     */
    @Override
    public void b(int arg0) {
        indicator.setSelectedIndex(arg0);
    }

}
