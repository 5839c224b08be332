/*
 * Reacts to tab bar events for the message center, where position 0 is the info flow tab and
 * position 1 the message tab. On selection, the superclass first moves the ViewPager. The new
 * position is then stored, and the host activity is told if it is a MainPageListener. Each branch
 * recolours the two badges, logs an event, switches the action bar mode and sends a behaviour
 * event stamped in seconds. Leaving tab 0 also flushes the info flow list's pending events, and
 * reselecting tab 0 scrolls that list to the top and reloads it.
 */
package com.pelrofen.camcard.main.fragments;

import com.pelrofen.camcard.mycard.CloudUtil;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.listener.MainPageListener;
import com.pelrofen.camcard.infoflow.InfoFlowListFragment;
import com.pelrofen.log.LogAgent2;

import app.util.AppUtils;

/**
 * Keeps MessageCenterFragment.selectedTab, the badge colours, the home indicator and the kick-off
 * title in step with the tab bar while it also drives the ViewPager.
 */
class TabSelectedListener extends TabLayout.ViewPagerOnTabSelectedListener
{
    final MessageCenterFragment fragment;
    
    TabSelectedListener(MessageCenterFragment fragment, ViewPager viewPager)
    {
        super(viewPager);
        this.fragment = fragment;
    }

    // The "info flow" tab was tapped again while already selected
	@Override
	public void onTabReselected(TabLayout.Tab tab)
	{
	    if (fragment.selectedTab == 0 && tab.getPosition() == 0)
	    {
	        InfoFlowListFragment infoFlowListFragment = (InfoFlowListFragment)fragment.pagerAdapter.fragments[0];
	        // The page fragment is used only when it is non-null and added to its activity.
	        if (infoFlowListFragment != null && infoFlowListFragment.isAdded())
	        {
                infoFlowListFragment.scrollToTopAndReload();
                LogAgent2.logEvent(101267);
            }
	    }
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab)
	{
        super.onTabSelected(tab);
	    // The old tab must be read before selectedTab is overwritten; the leave-tab call below
	    // depends on it.
	    int previousTab = fragment.selectedTab;
	    fragment.selectedTab = tab.getPosition();

        if (fragment.getActivity() != null && fragment.getActivity() instanceof MainPageListener) {
            ((MainPageListener) fragment.getActivity()).onTabChanged();
        }
	    // Positions other than 0 and 1 match neither branch, so the badges and action bar mode
	    // stay as they were.
	    if (fragment.selectedTab == 0)
	    {
            AppUtils.setFragmentTextColor(fragment, R.color.color_white, fragment.tradeTabBadge);
            fragment.msgTabBadge.setTextColor(fragment.getResources().getColor(R.color.color_white_60));
	        LogAgent2.logEvent(101261);
	        fragment.setActionBarMode(true);
	        // The timestamp is whole seconds: milliseconds are divided by 1000 and truncated, so
	        // 5999 ms becomes 5.
	        CloudUtil.sendUserhaviorEvent(fragment.getActivity(), System.currentTimeMillis() / 1000L, 110019, null);
        }
	    else if (fragment.selectedTab == 1)
	    {
            AppUtils.setFragmentTextColor(fragment, R.color.color_white_60, fragment.tradeTabBadge);
            AppUtils.setFragmentTextColor(fragment, R.color.color_white, fragment.msgTabBadge);
	        if (previousTab == 0)
	        {
	            InfoFlowListFragment infoFlowListFragment = (InfoFlowListFragment)fragment.pagerAdapter.fragments[0];
	            if (infoFlowListFragment != null && infoFlowListFragment.isAdded())
	            {
                    infoFlowListFragment.flushPendingEvents();
                }
            }
	        LogAgent2.logEvent(101262);
	        fragment.setActionBarMode(false);
	        CloudUtil.sendUserhaviorEvent(fragment.getActivity(), System.currentTimeMillis() / 1000L, 110020, null);
        }
	    // While kicked off, the tips title follows the tab: position 0 gets the info flow kickoff
	    // text, and every other position gets the general kicked-off text.
	    if (fragment.kickedOff)
	    {
	        if (fragment.selectedTab == 0)
	        {
	            fragment.networkTipsTitle.setText(R.string.cc_670_tips_infoflow_kickoff);
            }
	        else
	        {
	            fragment.networkTipsTitle.setText(R.string.cc_630_kicked_off);
            }
        }
	}
}
