/*
 * One-shot layout listener. On the tab layout's first layout change it binds the fragment's
 * ViewPager to the tabs with the stored tab and indicator views, then unregisters itself.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

class TabLayoutChangeListener implements View.OnLayoutChangeListener {
    final MessageCenterFragment fragment;
    final TabLayout layout;
    final View tabView;
    final View indicatorView;

    TabLayoutChangeListener(MessageCenterFragment fragment, TabLayout layout, View tabView,
                            View indicatorView) {
        this.fragment = fragment;
        this.layout = layout;
        this.tabView = tabView;
        this.indicatorView = indicatorView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        fragment.bindTabs(fragment.viewPager, layout,
                tabView, indicatorView);
        // Removing the listener after binding makes bindTabs run once. Without it, every later
        // relayout of the tab layout would bind the tabs again.
        layout.removeOnLayoutChangeListener(this); // 避免重复
    }
}
