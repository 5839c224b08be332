/*
 * Runnable form of setupTabsWhenLaidOut on the message-center fragment. It keeps the tab layout,
 * tab view and indicator view so the call can run later with the same arguments.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

class TabIndicatorUpdater implements Runnable {
    final MessageCenterFragment fragment;
    final TabLayout layout;
    final View tabView;
    final View indicatorView;

    TabIndicatorUpdater(MessageCenterFragment fragment, TabLayout layout, View tabView,
                        View indicatorView) {
        this.fragment = fragment;
        this.layout = layout;
        this.tabView = tabView;
        this.indicatorView = indicatorView;
    }

    @Override
    public void run() {
        fragment.setupTabsWhenLaidOut(layout, tabView, indicatorView);
    }
}
