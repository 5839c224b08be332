/*
 * Moves the fragment's ViewPager when run. A showFirstTab of true selects page 1 and false selects
 * page 0, and nothing happens while the pager is null.
 */
package com.pelrofen.camcard.main.fragments;

class TabSelectRunnable implements Runnable {
    final MessageCenterFragment fragment;
    final boolean showFirstTab;

    TabSelectRunnable(MessageCenterFragment fragment, boolean showFirstTab) {
        this.fragment = fragment;
        this.showFirstTab = showFirstTab;
    }

    @Override
    public void run() {
        if (fragment.viewPager != null) {
            if (showFirstTab) {
                fragment.viewPager.setCurrentItem(1);
            } else {
                fragment.viewPager.setCurrentItem(0);
            }
        }
    }
}
