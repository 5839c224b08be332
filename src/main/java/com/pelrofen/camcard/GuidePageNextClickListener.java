/*
 * Moves the first-launch guide pager to the page after this button's own index, or ends the guide
 * on the last page.
 */
package com.pelrofen.camcard;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

class GuidePageNextClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;
    final int index;
    final ViewGroup group;

    GuidePageNextClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guidePagerAdapter, int i, ViewGroup viewGroup) {
        guide = guidePagerAdapter;
        index = i;
        group = viewGroup;
    }

    public void onClick(View view) {
        int i = index;
        int count = guide.getCount();
        // For example, with 3 pages index 2 is the last page, and only a launch that is not the
        // main launch then finishes the activity.
        if (i + 1 >= count) {
            if (guide.guideActivity.isMainLaunch) {
                boolean unused = guide.guideActivity.skipGuide;
            } else {
                guide.guideActivity.finish();
            }
            return;
        }
        ViewPager viewPager = (ViewPager) group;
        viewPager.setCurrentItem(i + 1, true);
    }
}
