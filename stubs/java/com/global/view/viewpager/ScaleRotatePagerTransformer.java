package com.global.view.viewpager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the global view library's pager transformer (not served): the pages beside the
 * middle one are shown smaller, and turned by up to the given degrees towards their side.
 */
public class ScaleRotatePagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private final float maxRotation;

    public ScaleRotatePagerTransformer(float maxRotation) {
        this.maxRotation = maxRotation;
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.max(-1f, Math.min(1f, position));
        float scale = MIN_SCALE + (1f - Math.abs(offset)) * (1f - MIN_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setRotation(maxRotation * offset);
    }
}
