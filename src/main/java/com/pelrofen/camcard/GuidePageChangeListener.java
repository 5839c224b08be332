/*
 * Tracks page changes in the first-launch guide pager. It moves the page indicator, records
 * currentPageIndex on the guide and decides when the final button appears.
 */
package com.pelrofen.camcard;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

    final BcrFirstLaunchGuide guide;
    final Button button;

    GuidePageChangeListener(BcrFirstLaunchGuide guide, Button button) {

        this.guide = guide;
        this.button = button;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        guide.pageIndicator.setCurrentPage(position);
        Util.info(BcrFirstLaunchGuide.class.getSimpleName(), new StringBuilder("onPageSelected position=").append(position).toString());
        guide.currentPageIndex = position;
        // The button appears only on the last page (with 4 pages, position 3), and only on a main
        // launch that is not skipped and needs refreshed pages, while the button is still GONE.
        // Any other selection hides it.
        if (guide.isMainLaunch && !guide.skipGuide && position == guide.pageIndicator.getPageCount() - 1
                && button.getVisibility() == View.GONE && guide.needRefreshPages) {
            button.setVisibility(View.VISIBLE);
            // The guide itself handles the button's clicks.
            button.setOnClickListener(guide);
            button.startAnimation(guide.buttonAnimation);
        } else {
            button.setVisibility(View.GONE);
        }
    }
}
