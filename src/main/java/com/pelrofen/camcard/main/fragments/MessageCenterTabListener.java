/*
 * Extends the TabLayout-to-ViewPager listener so a tab change, besides switching the pager page,
 * also updates the message-center fragment. It stores selectedTab, recolours the two tab badges,
 * switches the action bar mode, logs events and swaps the kicked-off tip text. Tab 0 holds the
 * info-flow list at pagerAdapter.fragments[0]. Reselecting that tab scrolls the list to the top
 * and reloads it, and leaving it for tab 1 flushes its pending events.
 */
package com.pelrofen.camcard.main.fragments;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.InfoFlowListFragment;
import com.pelrofen.camcard.listener.StateListener;
import com.pelrofen.log.LogAgent2;

import app.util.AppUtils;

class MessageCenterTabListener extends TabLayout.ViewPagerOnTabSelectedListener {
    final MessageCenterFragment fragment;

    MessageCenterTabListener(MessageCenterFragment fragment, ViewPager viewPager) {
        super(viewPager);
        this.fragment = fragment;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // This acts only when the stored tab and the tapped tab are both 0. The local variable
        // shadows the field, so this.fragment refers to the host.
        if (fragment.selectedTab == 0 && tab.getPosition() == 0) {
            InfoFlowListFragment fragment
                    = (InfoFlowListFragment) this.fragment.pagerAdapter.fragments[0];
            if (fragment != null && fragment.isAdded()) {
                fragment.scrollToTopAndReload();
                LogAgent2.onEvent(101267);
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // super switches the ViewPager first. lastTab is read before selectedTab is overwritten,
        // so the tab-1 branch can tell that the user came from tab 0.
        super.onTabSelected(tab);
        int lastTab = fragment.selectedTab;
        fragment.selectedTab = tab.getPosition();
        // A host activity that implements StateListener gets onError on every tab selection.
        if (fragment.getActivity() != null && fragment.getActivity() instanceof StateListener) {
            ((StateListener) fragment.getActivity()).onError();
        }
        if (fragment.selectedTab == 0) {
            // The selected tab's badge gets color_white and the other gets color_white_60. The
            // tab-1 branch does the reverse.
            AppUtils.setFragmentTextColor(fragment, R.color.color_white, fragment.tradeTabBadge);
            fragment.msgTabBadge.setTextColor(
                    fragment.getResources().getColor(R.color.color_white_60));
            LogAgent2.onEvent(101261);
            fragment.setActionBarMode(true);
            AppUtils.reportWithTimestamp(1000L, fragment.getActivity(), 110019, null);
        } else if (fragment.selectedTab == 1) {
            AppUtils.setFragmentTextColor(fragment, R.color.color_white_60, fragment.tradeTabBadge);
            AppUtils.setFragmentTextColor(fragment, R.color.color_white, fragment.msgTabBadge);
            if (lastTab == 0) {
                InfoFlowListFragment fragment
                        = (InfoFlowListFragment) this.fragment.pagerAdapter.fragments[0];
                if (fragment != null && fragment.isAdded()) {
                    fragment.flushPendingEvents();
                }
            }
            LogAgent2.onEvent(101262);
            fragment.setActionBarMode(false);
            AppUtils.reportWithTimestamp(1000L, fragment.getActivity(), 110020, null);
        }
        // While kicked off, the tip text follows the new tab: tab 0 gets the info-flow kicked-off
        // text and any other tab gets the general one.
        if (fragment.kickedOff) {
            if (fragment.selectedTab == 0) {
                fragment.networkTipsTitle.setText(R.string.cc_670_tips_infoflow_kickoff);
            } else {
                fragment.networkTipsTitle.setText(R.string.cc_630_kicked_off);
            }
        }
    }
}
