package com.pelrofen.camcard.main.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.infoflow.InfoFlowListFragment;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.view.InfoTypeDialogFragment;
import com.pelrofen.camcard.infoflow.view.RedCircleTextView;
import com.pelrofen.camcard.message.fragment.MessageListFragment;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.InfoFlowChanged;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import app.util.AppUtils;

/**
 * Hosts the message list and, when the activity has cached info-flow data, an info-flow tab in
 * front of it. The tabs are shown in the action bar's custom view, and a network/kick-off tips
 * panel sits above the pager.
 */
public class MessageCenterFragment extends Fragment implements View.OnClickListener {

    private View tabBarView;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    RedCircleTextView tradeTabBadge;
    RedCircleTextView msgTabBadge;
    private ActionBar actionBar;

    private View networkTipsPanel;
    TextView networkTipsTitle;
    private BroadcastReceiver connectivityReceiver;
    private InfoFlowListFragment infoFlowFragment;
    private MessageListFragment messageFragment;
    /**
     * Refreshed from CCIMPolicy on resume and when the fragment is shown again, and set directly
     * through setKickedOff.
     */
    boolean kickedOff = false;
    private int networkTipsState = NETWORK_TIPS_HIDDEN;
    boolean infoFlowEnabled = false;
    private boolean tabBarVisible = true;
    boolean pendingCreateDialog = false;
    private InfoFlowListFragment.InfoFlowActionListener infoFlowListener = new MessageCenterCallback(this);
    /**
     * Tab 0 is the info-flow tab and tab 1 is the message tab. This only means something when
     * infoFlowEnabled is true.
     */
    int selectedTab = 0;
    int tradeUnreadCount = 0;
    private int msgUnreadCount = 0;
    /**
     * -1 means no page switch is waiting. Any other value is applied and cleared the next time the
     * pager becomes reachable (resume or un-hide).
     */
    int pendingPage = -1;

    private static final int NETWORK_TIPS_HIDDEN = 0;
    private static final int NETWORK_ERROR_NO_NETWORK = -1;
    private static final int NETWORK_ERROR_OTHER_AREA = -2;
    // 被踢了
    private static final int NETWORK_ERROR_KICK_OFF = -3;

    final void showCreateTypeDialog() {
        InfoTypeDialogFragment.newInstance(new InfoFlowTypeSelector(this)).show(getChildFragmentManager(), "MessageCenterFragment_ChooseCreatedInfoFlowTypeDialog");
    }

    /**
     * Checks are in priority order: no network while the chat state is 1, then kicked off,
     * otherwise the panel is hidden. networkTipsState records which branch ran, and onClick uses
     * it to pick the button action.
     */
    final void updateNetworkTips() {
        if (networkTipsPanel == null) {
            return;
        }
        final boolean networkUnavailable = !isNetworkAvailable();
        TextView summaryTextView = (TextView) networkTipsPanel.findViewById(R.id.network_tips_panel_summary);
        TextView buttonTextView = (TextView) networkTipsPanel.findViewById(R.id.network_tips_panel_btn);

        boolean isLogin = ChatCallbackHolder.getInstance().getCallbacks().getStatus() == 1;
        if (networkUnavailable && isLogin) {
            networkTipsPanel.setVisibility(View.VISIBLE);
            networkTipsTitle.setText(R.string.c_global_toast_network_error);
            summaryTextView.setText(R.string.c_tips_summary_network_error);
            summaryTextView.setVisibility(View.GONE);
            buttonTextView.setText(R.string.c_btn_check_network);
            buttonTextView.setVisibility(View.GONE);
            networkTipsState = NETWORK_ERROR_NO_NETWORK;
        } else if (kickedOff) {
            networkTipsPanel.setVisibility(View.VISIBLE);
            // With two tabs, the kick-off title depends on whether the info-flow tab is selected.
            if (infoFlowEnabled) {
                if (selectedTab == 0) {
                    networkTipsTitle.setText(R.string.cc_670_tips_infoflow_kickoff);
                } else {
                    networkTipsTitle.setText(R.string.cc_630_kicked_off);
                }
            } else {
                networkTipsTitle.setText(R.string.cc_630_kicked_off);
            }
            summaryTextView.setVisibility(View.GONE);
            buttonTextView.setVisibility(View.VISIBLE);
            buttonTextView.setText(R.string.ok_button);
            networkTipsState = NETWORK_ERROR_KICK_OFF;
        } else {
            networkTipsPanel.setVisibility(View.GONE);
            networkTipsState = NETWORK_TIPS_HIDDEN;
        }
    }

    @Subscribe
    public void handleNotification(NotificationList.NotifiMsg notifiMsg) {
        int type = notifiMsg.type;
        JSONObject msgContent = notifiMsg.getContent();
        if (infoFlowEnabled) {
            // info flow change notification
            if (type == 16) {
                InfoFlowChanged infoFlowChangedInfo = new InfoFlowChanged(msgContent);
                if (infoFlowChangedInfo.op == 1) {
                    if (infoFlowChangedInfo.time_publish > InfoFlowCacheManager.getInstance().getLatestInfoflowTime())
                        setTradeUnreadCount(tradeUnreadCount, true);
                }
            }
        }
    }

    /**
     * The same receiver instance is reused, so the unregister in onPause matches every register
     * here.
     */
    void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (connectivityReceiver == null) {
            connectivityReceiver = new RefreshBroadcastReceiver(this);
        }
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    public void refreshInfoFlowList() {
        Fragment[] fragments = pagerAdapter.fragments;
        // Index 0 holds the info-flow fragment only when both tabs exist.
        if (fragments.length == 2) {
            InfoFlowListFragment infoFlowListFragment = (InfoFlowListFragment) fragments[0];
            if (infoFlowListFragment != null && infoFlowListFragment.isAdded()) {
                infoFlowListFragment.flushPendingEvents();
            }
        }
    }

    /**
     * Fragments are supplied up front rather than created in getItem. Their order has to match the
     * tab order built in bindTabs.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        Fragment[] fragments;

        public TabPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags fragments by item id. Returning 1 for a lone message tab
            // gives it the same id it has at position 1 in the two-tab layout.
            if (fragments.length == 1) {
                return 1;
            }
            return position;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && fragments.size() != 0) {
                for (int index = 0, size = fragments.size(); index < size; index++) {
                    Fragment fragment = fragments.get(index);
                    if (fragment != null && !fragment.isDetached() && !fragment.isRemoving()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.network_tips_panel_btn) {
            if (networkTipsState == NETWORK_ERROR_KICK_OFF) {
                GroupHeadUtil.showKickedOffDialog(getActivity(), null);
            } else if (networkTipsState == NETWORK_ERROR_OTHER_AREA) {
                ImIntents.openLogin(this, 7);
            } else if (networkTipsState == NETWORK_ERROR_NO_NETWORK) {
                try {
                    Intent intent = new Intent("com.pelrofen.im.action_network_error");
                    intent.setPackage(getActivity().getPackageName());
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ImIntents.showBugToast(getActivity());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        View view = inflater.inflate(R.layout.fg_infoflow_in_tab, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.vp_infoflow_in_tab);
        if (getActivity() != null && getActivity() instanceof InfoFlowListFragment.ListStateHost) {
            infoFlowEnabled = ((InfoFlowListFragment.ListStateHost) getActivity()).hasCachedData();
        }
        // Restored under the class-name keys written in onSaveInstanceState. The two places must
        // use the same keys.
        if (savedInstanceState != null) {
            this.messageFragment = (MessageListFragment) getChildFragmentManager().getFragment(savedInstanceState, MessageListFragment.class.getName());
        }
        if (this.messageFragment == null) {
            this.messageFragment = new MessageListFragment();
        }
        Fragment[] fragments;
        if (infoFlowEnabled) {
            if (savedInstanceState != null) {
                this.infoFlowFragment = (InfoFlowListFragment) getChildFragmentManager().getFragment(savedInstanceState, InfoFlowListFragment.class.getName());
            }
            if (this.infoFlowFragment == null) {
                this.infoFlowFragment = new InfoFlowListFragment();
                Bundle args = new Bundle();
                args.putInt("INFOFLOW_TYPE", 1);
                args.putString("INFOFLOW_USERID", null);
                this.infoFlowFragment.setArguments(args);
            }
            fragments = new Fragment[]{this.infoFlowFragment, this.messageFragment};
        } else {
            fragments = new Fragment[]{this.messageFragment};
        }
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        networkTipsPanel = view.findViewById(R.id.network_tips_panel);
        networkTipsTitle = (TextView) networkTipsPanel.findViewById(R.id.network_tips_panel_title);
        view.findViewById(R.id.network_tips_panel_btn).setOnClickListener(this);

        // tabBarView, tradeTabBadge and msgTabBadge are only created here. Methods that touch them
        // check infoFlowEnabled or null first.
        if (infoFlowEnabled) {
            tabBarView = getActivity().getLayoutInflater().inflate(R.layout.pnl_infoflow_tab_tablayout, null, false);
            Resources resources = getResources();
            int tabWidth = resources.getDimensionPixelSize(R.dimen.cc660_msgcenter_actionbar_tablayout_size);
            ActionBar.LayoutParams tabLayoutParams = new ActionBar.LayoutParams(tabWidth, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            TabLayout tabLayout = (TabLayout) tabBarView.findViewById(R.id.tablayout_infoflow_in_tab);
            actionBar.setCustomView(tabBarView, tabLayoutParams);

            View tabTrade = getActivity().getLayoutInflater().inflate(R.layout.pnl_msg_center_bar_trade_tab, null, false);
            tradeTabBadge = (RedCircleTextView) tabTrade.findViewById(R.id.tv_custom_red_trade_tab);

            View tabMsg = getActivity().getLayoutInflater().inflate(R.layout.pnl_msg_center_bar_msg_tab, null, false);
            msgTabBadge = (RedCircleTextView) tabMsg.findViewById(R.id.tv_custom_red_msg_tab);
            if (selectedTab == 0) {
                AppUtils.setFragmentTextColor(this, R.color.color_white, tradeTabBadge);
                AppUtils.setFragmentTextColor(this, R.color.color_white_60, msgTabBadge);
            } else if (selectedTab == 1) {
                AppUtils.setFragmentTextColor(this, R.color.color_white_60, tradeTabBadge);
                AppUtils.setFragmentTextColor(this, R.color.color_white, msgTabBadge);
            }
            // Reapplies counts and visibility that may have been set before the badge views
            // existed.
            setMsgUnreadCount(msgUnreadCount);
            setTradeUnreadCount(tradeUnreadCount, false);
            setTabBarShown(tabBarVisible);

            // Tab binding is posted so that it runs after the current pass, once the action bar
            // has taken the custom view.
            new Handler().post(new TabIndicatorUpdater(this, tabLayout, tabTrade, tabMsg));
        }
        // After a restore the tab bar starts hidden whatever tabBarVisible says.
        if (savedInstanceState != null) {
            setTabBarShown(false);
        }
        return view;
    }

    /**
     * bindTabs needs a laid-out TabLayout. If layout has not happened yet, binding waits for the
     * first layout change.
     */
    void setupTabsWhenLaidOut(TabLayout tabLayout, View tabTrade, View tabMsg) {
        if (ViewCompat.isLaidOut(tabLayout)) {
            bindTabs(viewPager, tabLayout, tabTrade, tabMsg);
        } else {
            tabLayout.addOnLayoutChangeListener(new TabLayoutChangeListener(this, tabLayout, tabTrade, tabMsg));
        }
    }

    public void setTabBarShown(boolean shown) {
        if (infoFlowEnabled) {
            if (shown) {
                tabBarView.setVisibility(View.VISIBLE);
            } else {
                tabBarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing refreshes the kick-off state and tips. Hiding puts the action bar back into
        // back-arrow mode.
        setTabBarShown(!hidden);
        if (!hidden) {
            kickedOff = CCIMPolicy.isKickedOut();
            updateNetworkTips();
        } else {
            setActionBarMode(false);
        }
        if (!hidden && this.pendingPage != -1) {
            if (viewPager != null) {
                viewPager.setCurrentItem(pendingPage);
            }
            pendingPage = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (connectivityReceiver != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingCreateDialog) {
            showCreateTypeDialog();
            pendingCreateDialog = false;
        }
        registerNetworkReceiver();
        kickedOff = CCIMPolicy.isKickedOut();
        updateNetworkTips();
        // A kept info-flow fragment is removed once the info-flow tab is no longer enabled.
        if (!infoFlowEnabled && this.infoFlowFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(this.infoFlowFragment);
            ft.commit();
            this.infoFlowFragment = null;
        }
        if (this.pendingPage != -1) {
            if (viewPager != null) {
                viewPager.setCurrentItem(pendingPage);
            }
            pendingPage = -1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (infoFlowFragment != null) {
                getChildFragmentManager().putFragment(outState, InfoFlowListFragment.class.getName(), infoFlowFragment);
            }
            if (messageFragment != null) {
                getChildFragmentManager().putFragment(outState, MessageListFragment.class.getName(), messageFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * true gives the tab-style home indicator with up enabled. false gives the back indicator with
     * up disabled. Page 0 uses true and page 1 uses false.
     */
    final void setActionBarMode(boolean tabFragment) {
        if (this.actionBar != null) {
            if (tabFragment) {
                ((ActionBarActivity) getActivity()).setHomeEnabled(false);
                actionBar.setHomeAsUpIndicator(R.drawable.rss);
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                ((ActionBarActivity) getActivity()).setHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeAsUpIndicator(R.drawable.back);
            }
        }
    }

    /**
     * Only 1 and 0 change the state. Any other value is ignored and the panel is not refreshed.
     */
    public void setKickedOff(int state) {
        if (state == 1) {
            kickedOff = true;
            updateNetworkTips();
        } else if (state == 0) {
            kickedOff = false;
            updateNetworkTips();
        }
    }

    public void selectPage(int page) {
        // The request is cleared right away. If the pager does not exist yet, the page is not
        // reapplied later.
        pendingPage = page;
        if (pendingPage != -1) {
            if (viewPager != null) {
                viewPager.setCurrentItem(pendingPage);
            }
            pendingPage = -1;
        }
    }

    public void refreshInfoFlow() {
        if (infoFlowEnabled && selectedTab == 0 && getInfoFlowFragment() != null && ChatMediaUtils.isNetworkAvailable(getActivity())) {
            getInfoFlowFragment().scrollToTopAndReload();
        }
    }

    public InfoFlowListFragment.InfoFlowActionListener getInfoFlowListener() {
        return infoFlowListener;
    }

    public InfoFlowListFragment getInfoFlowFragment() {
        // With a single tab this holds the message fragment, and the instanceof check returns
        // null.
        Fragment fragment = pagerAdapter.fragments[0];
        if (fragment instanceof InfoFlowListFragment) {
            return (InfoFlowListFragment) fragment;
        }
        return null;
    }

    boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getActivity().getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            ChatMediaUtils.logInfo("MessageCenterFragment", "isInternetConnectionAvailable true");
            return true;
        }
        return false;
    }

    public void setTabBarVisible(boolean visible) {
        this.tabBarVisible = visible;
    }

    public void setMsgUnreadCount(int msgUnreadCount) {
        this.msgUnreadCount = msgUnreadCount;
        if (infoFlowEnabled && msgTabBadge != null) {
            if (msgUnreadCount > 0) {
                msgTabBadge.setCount(msgUnreadCount);
                setBadgePadding(msgTabBadge, msgUnreadCount);
            } else {
                msgTabBadge.hideBadge();
                setBadgePadding(msgTabBadge, -1);
            }
        }
    }

    /**
     * Tabs are added in the same order as the adapter's fragments: trade at index 0, messages at
     * index 1.
     */
    final void bindTabs(ViewPager viewPager, TabLayout tabLayout, View tabTrade, View tabMsg) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(tabTrade);
        tabLayout.addTab(tab);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setCustomView(tabMsg);
        tabLayout.addTab(tab2);

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        viewPager.addOnPageChangeListener(new TabSelectedListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new MessageCenterTabListener(this, viewPager));
        Bundle args = getArguments();
        if (args != null) {
            boolean switchMsg = args.getBoolean("ARGS_SWITCH_MSG", false);
            // A true ARGS_SWITCH_MSG in the arguments asks for a switch to the message tab after
            // the tab layout's next pass.
            tabLayout.post(new TabSelectRunnable(this, switchMsg));
        }
    }

    public void setTradeUnreadCount(int tradeUnreadCount, boolean isNewInfo) {
        this.tradeUnreadCount = tradeUnreadCount;
        if (infoFlowEnabled) {
            if (tradeTabBadge != null) {
                if (this.infoFlowFragment != null) {
                    // An info-flow list with content keeps the badge visible even with a zero
                    // count.
                    isNewInfo |= infoFlowFragment.hasContent();
                }
                if (!isNewInfo && tradeUnreadCount <= 0) {
                    tradeTabBadge.hideBadge();
                    setBadgePadding(tradeTabBadge, -1);
                } else {
                    tradeTabBadge.setCount(tradeUnreadCount);
                    setBadgePadding(tradeTabBadge, tradeUnreadCount);
                    // A visible badge over an empty list triggers a reload from the host.
                    if (infoFlowFragment != null && infoFlowFragment.isAdded() && infoFlowFragment.isListEmpty()) {
                        infoFlowFragment.refreshFromHost();
                    }
                }
            }
        }
    }

    /**
     * Right padding depends on the badge form: wide above 99, narrow for 1 to 99, dot width for 0.
     * Negative counts (hidden badge) get no padding. For example, 120 uses the "99 more" width.
     */
    private void setBadgePadding(TextView textView, int count) {
        int leftPadding = 0;
        int rightPadding = 0;
        if(count > 99) {
            rightPadding = getResources().getDimensionPixelSize(R.dimen.actionbar_tab_width_padding_num_99_more);
        } else if (count > 0 && count <= 99) {
            rightPadding = getResources().getDimensionPixelSize(R.dimen.actionbar_tab_width_padding_num_99_less);
        } else if (count == 0) {
            rightPadding = getResources().getDimensionPixelSize(R.dimen.actionbar_tab_width_padding_dot);;
        }
        textView.setPadding(leftPadding, 0, rightPadding, 0);
    }

    public void notifyInfoFlow(int cardId, Object obj, boolean doForward) {
        InfoFlowListFragment infoFlowListFragment = (InfoFlowListFragment) pagerAdapter.fragments[0];
        if (infoFlowListFragment != null && infoFlowListFragment.isAdded()) {
            infoFlowListFragment.onTaskResult(cardId, obj, doForward);
        }
    }

    /**
     * Keeps the TabLayout in step with paging and switches the action bar mode for the page shown.
     */
    private class TabSelectedListener extends TabLayout.TabLayoutOnPageChangeListener {

        public TabSelectedListener(TabLayout tabLayout) {
            super(tabLayout);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (position == 0) {
                MessageCenterFragment.this.setActionBarMode(true);
            } else if (position == 1) {
                MessageCenterFragment.this.setActionBarMode(false);
            }
        }
    }

    public boolean isPageChangeAllowed(int container) {
        return false;
    }

}
