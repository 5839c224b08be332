/*
 * Hosts the company-data search tab: a collapsing header with search and account entry points, a
 * renewal banner, and a TabLayout bound to a ViewPager that shows four list fragments (recommend,
 * unlocked, collections, footprints). Page order depends on shouldShowRecommendTab(): a user who
 * is not logged in or lacks VIP privilege gets recommend at position 0, anyone else gets it at
 * position 3. The adapter, tab titles, header buttons and touch listener all consult that function
 * and must agree. Tab taps go through selectTab(), which requests login before selecting. Each
 * VipUpdatedEvent rebuilds the tabs, recomputes the renewal banner and may reload every list.
 */
package com.pelrofen.module_oscompanydata.ui.fragment

import com.pelrofen.module_oscompanydata.app.host.*
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.pelrofen.BCRLite.CCApplication
import com.pelrofen.camcard.Util
import com.pelrofen.logagent.LogAgent
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.base.BaseNotDataBindingFragment
import com.pelrofen.module_oscompanydata.app.search.SearchActivity
import com.pelrofen.module_oscompanydata.ui.activity.OcdMyAccountActivity
import com.pelrofen.module_oscompanydata.ui.view.NonscrollViewpager
import com.pelrofen.module_oscompanydata.viewmodel.UserPrivilegeManager
import com.pelrofen.module_oscompanydata.viewmodel.state.CompanyDataMainSearchViewModel
import com.pelrofen.module_oscompanydata.app.event.VipUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * getLayoutId(), observeData(), initData() and initView() override BaseNotDataBindingFragment
 * hooks; most methods here use requireView(), so they only work while the fragment's view exists.
 */
class CompanyDataMainFragment : BaseNotDataBindingFragment<CompanyDataMainSearchViewModel>() {
    override fun getLayoutId(): Int = R.layout.ocd_company_data_main_search

    /**
     * Typed references to the live page fragments, set by the adapter's getItem() and
     * instantiateItem(); each stays null until its page is instantiated, and onVipUpdated() calls
     * through them null-safely.
     */
    private var unlockFragment: CompanyUnlockListFragment? = null
    private var collectionFragment: CompanyCollectionListFragment? = null
    private var footprintsFragment: CompanyFootprintsListFragment? = null

    private var recommendFragment: CompanyRecommendListFragment? = null

    /**
     * Created in initView(); refreshTabs() dereferences it with !!, so refreshTabs() must not run
     * before initView().
     */
    private var pagerAdapter: MainPageFragmentPageAdapter? = null

    companion object {
        /**
         * Position 0 means recommend or unlocked, depending on shouldShowRecommendTab() at first
         * display.
         */
        const val DEFAULT_TAB = 0
    }

    /**
     * Banner reason passed to reportRenewSubscription(): -1 until onVipUpdated() sets 3 (near
     * end), 4 (unlocks used up) or 11 (expired); it is not reset when the banner hides, so it
     * keeps the last reason shown.
     */
    private var nearExpireState = -1

    /**
     * Start of the current visible period, reset in onResume() and when the fragment is shown
     * again.
     */
    private var resumeTimeMillis = 0L

    private val tag: String = "CompanyDataMainFragment"

    /**
     * 是否将推荐列表 Tab 放在第一位
     */
    private fun shouldShowRecommendTab(): Boolean {
        // A missing host app counts as not logged in; because || short-circuits, the !! cast to
        // CCApplication only runs when getHostApp() is non-null.
        val isNotLoginUser =
            AppBridge.getHostApp() == null || Util.isNotLoggedIn(
                AppBridge.getHostApp()!! as CCApplication
            )
        // The result can change with login or VIP state, so callers re-evaluate it each time;
        // pages and titles only follow a change after refreshTabs().
        return isNotLoginUser || !UserPrivilegeManager.getInstance().hasVipPrivilege()
    }

    override fun observeData() {
        getViewModel().let {
            // The tabPosition observer has an empty body; only searchVisible drives the UI.
            it.tabPosition.observeInFragment(this, Observer { position ->
            })
        }
        getViewModel().let {
            it.searchVisible.observeInFragment(this, Observer { visible ->
                showRenewPanel(visible)
            })
        }
    }

    override fun initData() {
        getViewModel().let {
            it.tabPosition.value
            // The searchVisible observer receives false and hides the renewal banner.
            it.searchVisible.value = false
        }

        // The tab order is only rebuilt later when a VipUpdatedEvent arrives, since onVipUpdated()
        // is the only caller of refreshTabs() after initView().
        UserPrivilegeManager.getInstance().updateEntOcdInfo()
    }

    @SuppressLint("RestrictedApi", "CommitPrefEdits")
    override fun initView() {
        // Both search panels, in the expanded header and in the collapsed toolbar, share the
        // openSearch() path.
        requireView().findViewById<LinearLayout>(R.id.search_panel_in_bg).setOnClickListener {
            openSearch()
            if (AppBridge.getHostApp() != null) {
                AppLog.e(tag, "search_panel_in_bg onDestroy")
            }
        }
        requireView().findViewById<LinearLayout>(R.id.search_panel_in_toolbar).setOnClickListener {
            openSearch()
            if (AppBridge.getHostApp() != null) {
                AppLog.e(tag, "search_panel_in_toolbar onDestroy")
            }
        }

        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val isHide = verticalOffset < -requireActivity().resources.getDimension(R.dimen.ocd_371dp) * 0.75
            // isHide is true once the header has scrolled up more than 75% of ocd_371dp; if that
            // dimension resolves to 371 px the threshold is -278.25, so offset -300 shows the
            // toolbar and -200 hides it.
            if (isHide) {
                // The visibility check stops the fade-in from restarting on every offset callback
                // once the toolbar is shown.
                if (requireView().findViewById<LinearLayout>(R.id.rl_toolbar).visibility != View.VISIBLE) {
                    requireView().findViewById<LinearLayout>(R.id.rl_toolbar).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.v_line).visibility = View.VISIBLE
                    // setListener(null) clears the listener the fade-out attached, since the
                    // view's animator keeps its listener; otherwise the end of this fade-in would
                    // set the toolbar back to GONE.
                    requireView().findViewById<LinearLayout>(R.id.rl_toolbar).animate()
                        .alpha(1f)
                        .setDuration(200)
                        .setListener(null)
                }
            } else {
                if (requireView().findViewById<LinearLayout>(R.id.rl_toolbar).visibility != View.GONE) {
                    // Toolbar and divider stay visible while fading and become GONE only when the
                    // animation ends.
                    requireView().findViewById<LinearLayout>(R.id.rl_toolbar).animate()
                        .alpha(0f)
                        .setDuration(200)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                requireView().findViewById<LinearLayout>(R.id.rl_toolbar).visibility = View.GONE
                                requireView().findViewById<View>(R.id.v_line).visibility = View.GONE
                            }
                        })
                }
            }
        })

        requireView().findViewById<TextView>(R.id.btn_my_company_unlocked).setOnClickListener {
            if (AppBridge.getHostApp() != null) {
                LogAgent.action("OS_SearchTab", "click_select_unlocked", null)
            }
            // With recommend first, the unlocked list is at position 1.
            selectTab(if (shouldShowRecommendTab()) unlockTabIndex else 0)
            if (AppBridge.getHostApp() != null) {
                AppLog.e(tag, "btn_my_company_unlocked onClick")
            }
        }

        // With recommend first, collections is at 2 (collectionTabIndex); without it collections
        // sits at 1, the value of unlockTabIndex.
        requireView().findViewById<TextView>(R.id.btn_my_company_collections).setOnClickListener {
            if (AppBridge.getHostApp() != null) {
                LogAgent.action("OS_SearchTab", "click_select_collections", null)
            }
            selectTab(if (shouldShowRecommendTab()) collectionTabIndex else unlockTabIndex)
            if (AppBridge.getHostApp() != null) {
                AppLog.e(tag, "btn_my_company_collections onClick")
            }
        }

        // Footprints is at 3 with recommend first and at 2 otherwise.
        requireView().findViewById<TextView>(R.id.btn_my_company_footprints).setOnClickListener {
            if (AppBridge.getHostApp() != null) {
                LogAgent.action("OS_SearchTab", "click_select_footprints", null)
            }
            selectTab(if (shouldShowRecommendTab()) footprintsTabIndex else collectionTabIndex)
            if (AppBridge.getHostApp() != null) {
                AppLog.e(tag, "btn_my_company_footprints onClick")
            }
        }

        requireView().findViewById<TextView>(R.id.tv_my_account_in_bg).setOnClickListener {
            if (AppBridge.getHostApp() != null) {
                AppLog.e(tag, "tv_my_account_in_bg onClick")
            }
            openMyAccount()
        }

        requireView().findViewById<TextView>(R.id.tv_my_account_in_toolbar).setOnClickListener {
            if (AppBridge.getHostApp() != null) {
                AppLog.e(tag, "tv_my_account_in_toolbar onClick")
            }
            openMyAccount()
        }

        requireView().findViewById<TextView>(R.id.btn_renew_subscription).setOnClickListener {
            if (AppBridge.getHostApp() != null) {
                LogAgent.action("OS_SearchTab", "click_banner_expiry_hints", null)
            }
            // 4 is set when the unlock quantity is running low
            if (nearExpireState == 4 && AppBridge.getHostApp() != null) {
                LogAgent.action("OS_SearchTab", "click_unlock_limit_hints", null)
            }
            // Passes the current reason code, which is -1 if onVipUpdated() has not set one yet.
            UserPrivilegeManager.reportRenewSubscription(activity, nearExpireState)
            if (AppBridge.getHostApp() != null) {
                AppLog.e(tag, "btn_renew_subscription onClick")
            }
        }

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = requireView().findViewById<NonscrollViewpager>(R.id.viewPager)

        // refreshTabs() later removes whatever tabs exist and adds custom ones, so titles come
        // from the title arrays, not from the adapter.
        tabLayout.setupWithViewPager(viewPager)
        pagerAdapter = MainPageFragmentPageAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        // A limit of 4 with four pages keeps all pages created while switching tabs.
        viewPager.offscreenPageLimit = 4

        viewPager.addOnPageChangeListener(PageChangeListener())

        // These callbacks only log; selection is driven by tabTouchListener and selectTab().
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (AppBridge.getHostApp() != null) {
                    AppLog.e(tag, "tabLayout onTabSelected ${tab.position}")
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                if (AppBridge.getHostApp() != null) {
                    AppLog.e(tag, "tabLayout onTabReselected ${tab.position}")
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

        })

        // Must follow the adapter assignment, because refreshTabs() calls notifyDataSetChanged()
        // on pagerAdapter.
        refreshTabs()

        // Tab and pager are set directly, bypassing selectTab(), so the first page shows without a
        // login check.
        tabLayout.getTabAt(DEFAULT_TAB)?.select()
        viewPager.currentItem = DEFAULT_TAB
    }

    /**
     * Logs the click, then starts OcdMyAccountActivity; when AppBridge.isLoginForCompanyData() is
     * true a login is requested first and the activity starts only in onLoginSuccess(), with
     * onCancel() doing nothing. Either way the start needs no host app or
     * ActivityGuard.canProceed() to allow it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun openMyAccount() {
        LogAgent.action("OS_SearchTab", "click_my_account", null)
        if (AppBridge.isLoginForCompanyData()) {
            val loginSuccessCallbackWeakRef =
                object : LoginSuccessCallback() {
                    override fun onLoginSuccess() {
                        val hostActivity = activity as Activity
                        if (AppBridge.getHostApp() == null || ActivityGuard.canProceed(hostActivity)) {
                            startActivity(Intent(activity, OcdMyAccountActivity::class.java))
                        }
                    }

                    override fun onCancel() {
                    }
                }
            AppBridge.requestLogin(this, loginSuccessCallbackWeakRef)
        } else {
            val hostActivity = activity as Activity
            if (AppBridge.getHostApp() == null || ActivityGuard.canProceed(
                    hostActivity
                )
            ) {
                startActivity(Intent(activity, OcdMyAccountActivity::class.java))
            }
        }
    }

    /**
     * Same login-then-start flow as openMyAccount() for SearchActivity, but the click is logged
     * only when the activity is about to start, and in the login path only if a host app exists.
     */
    @Suppress("UNCHECKED_CAST")
    private fun openSearch() {
        if (AppBridge.isLoginForCompanyData()) {
            val loginSuccessCallbackWeakRef =
                object : LoginSuccessCallback() {
                    override fun onLoginSuccess() {
                        val hostActivity = activity as Activity
                        if (AppBridge.getHostApp() == null || ActivityGuard.canProceed(hostActivity)) {
                            if (AppBridge.getHostApp() != null) {
                                LogAgent.action(
                                    "OS_SearchTab",
                                    "click_search_dialog_box",
                                    null
                                )
                            }
                            startActivity(Intent(activity, SearchActivity::class.java))
                        }
                    }

                    override fun onCancel() {
                    }
                }
            AppBridge.requestLogin(this, loginSuccessCallbackWeakRef)
        } else {
            val hostActivity = activity as Activity
            if (AppBridge.getHostApp() == null || ActivityGuard.canProceed(
                    hostActivity
                )
            ) {
                LogAgent.action("OS_SearchTab", "click_search_dialog_box", null)
                startActivity(Intent(activity, SearchActivity::class.java))
            }
        }
    }

    /**
     * 刷新 tabs，根据条件显示不同的 tabs
     */
    private fun refreshTabs() {
        //刷新adapter
        pagerAdapter!!.notifyDataSetChanged()
        //刷新tablayout
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The adapter is notified first so pages are rebuilt in the new order, then all tabs are
        // recreated from the title array matching shouldShowRecommendTab(), keeping titles, pages
        // and position constants aligned.
        tabLayout.removeAllTabs()
        if (shouldShowRecommendTab()) {
            //展示 推荐
            for (tabName in tabTitleIds) {
                val tab = tabLayout.newTab()
                val tabTName = getString(tabName)
                tab.text = tabTName
                // The custom view's parent is the tab's own view, which gets the tag and touch
                // listener below.
                tab.customView = createTabView(tabTName)
                tabLayout.addTab(tab)
            }
        } else {
            // 推荐 放在最后
            for (tabName in tabTitleIdsWithoutRecommend) {
                val tab = tabLayout.newTab()
                val tabTName = getString(tabName)
                tab.text = tabTName
                tab.customView = createTabView(tabTName)
                tabLayout.addTab(tab)
            }
        }

        // Tab clicks are handled by the touch listener on each tab's view
        for (count in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
            // Each tab view is tagged with its position (the third tab gets 2), read back as
            // tabIndex; the parent is used because TabLayout places the custom view inside the
            // tab's own view.
            val tab = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(count)
            tab?.customView?.apply {
                val view = (this.parent as View)
                view.tag = count
                view.setOnTouchListener(tabTouchListener)
            }
        }
    }

    /**
     * Acts only on ACTION_UP and returns true for every event, so the touch is consumed and
     * TabLayout's own click selection does not run. Unlocked, collections and footprints go
     * through selectTab(), which may request login; recommend is selected directly.
     */
    private val tabTouchListener = View.OnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
            }

            MotionEvent.ACTION_UP -> {
                // tabIndex is compared with position constants, so what each branch means depends
                // on the current order.
                val tabIndex = view.tag as Int
                if (shouldShowRecommendTab()) {
                    if (tabIndex == 0) {
                        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(tabIndex)?.select()
                        if (AppBridge.getHostApp() != null) {
                            LogAgent.action("OS_SearchTab", "click_recommend_tab", null)
                        }
                        if (AppBridge.getHostApp() != null) {
                            AppLog.e(tag, "btn_my_company_recommends onClick")
                        }
                        val hostActivity = activity as Activity
                        if (AppBridge.getHostApp() != null) {
                            ActivityGuard.canProceed(hostActivity)
                        }
                    } else if (tabIndex == unlockTabIndex) {
                        if (AppBridge.getHostApp() != null) {
                            LogAgent.action("OS_SearchTab", "click_select_unlocked", null)
                        }
                        selectTab(unlockTabIndex)
                        if (AppBridge.getHostApp() != null) {
                            AppLog.e(tag, "btn_my_company_unlocked onClick")
                        }
                    } else if (tabIndex == collectionTabIndex) {
                        if (AppBridge.getHostApp() != null) {
                            LogAgent.action("OS_SearchTab", "click_select_collections", null)
                        }
                        selectTab(collectionTabIndex)
                        if (AppBridge.getHostApp() != null) {
                            AppLog.e(tag, "btn_my_company_collections onClick")
                        }
                    } else if (tabIndex == footprintsTabIndex) {
                        if (AppBridge.getHostApp() != null) {
                            LogAgent.action("OS_SearchTab", "click_select_footprints", null)
                        }
                        selectTab(footprintsTabIndex)
                        if (AppBridge.getHostApp() != null) {
                            AppLog.e(tag, "btn_my_company_footprints onClick")
                        }
                    } else {
                        // An unknown tag is consumed without selecting anything.
                        return@OnTouchListener true
                    }
                } else {
                    // Without recommend first, content shifts down one: 0 is unlocked, 1
                    // collections, 2 footprints, 3 recommend, which the logged event names follow.
                    if (tabIndex == 0) {
                        selectTab(0)
                        if (AppBridge.getHostApp() != null) {
                            LogAgent.action("OS_SearchTab", "click_select_unlocked", null)
                        }
                        if (AppBridge.getHostApp() != null) {
                            AppLog.e(tag, "btn_my_company_unlocked onClick")
                        }
                    } else if (tabIndex == unlockTabIndex) {
                        if (AppBridge.getHostApp() != null) {
                            LogAgent.action("OS_SearchTab", "click_select_collections", null)
                        }
                        selectTab(unlockTabIndex)
                        if (AppBridge.getHostApp() != null) {
                            AppLog.e(tag, "btn_my_company_collections onClick")
                        }
                    } else if (tabIndex == collectionTabIndex) {
                        if (AppBridge.getHostApp() != null) {
                            LogAgent.action("OS_SearchTab", "click_select_footprints", null)
                        }
                        selectTab(collectionTabIndex)
                        if (AppBridge.getHostApp() != null) {
                            AppLog.e(tag, "btn_my_company_footprints onClick")
                        }
                    } else if (tabIndex == footprintsTabIndex) {
                        // Recommend is the last page here and is selected without going through
                        // selectTab().
                        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(tabIndex)?.select()
                        if (AppBridge.getHostApp() != null) {
                            LogAgent.action("OS_SearchTab", "click_recommend_tab", null)
                        }
                        if (AppBridge.getHostApp() != null) {
                            AppLog.e(tag, "btn_my_company_recommends onClick")
                        }
                        val hostActivity = activity as Activity
                        if (AppBridge.getHostApp() != null) {
                            ActivityGuard.canProceed(hostActivity)
                        }
                    } else {
                        return@OnTouchListener true
                    }
                }
            }
        }
        true
    }

    /**
     * Inflated with a null parent, so the item root's layout params are not applied; TabLayout
     * attaches it through tab.customView.
     */
    private fun createTabView(text: String): View {
        val res = LayoutInflater.from(requireContext()).inflate(R.layout.ocd_main_tab_item, null)
        res.findViewById<TextView>(R.id.tab_item_textview).text = text
        return res
    }

    /**
     * Selects only for a logged-in user: with no host app or Util reporting not logged in, login
     * is requested and the tab is selected in onLoginSuccess(); otherwise it selects at once if
     * ActivityGuard allows. getTabAt() returns null out of range, so such a position does nothing.
     */
    private fun selectTab(position: Int) {
        if (AppBridge.getHostApp() == null || Util.isNotLoggedIn(
                AppBridge.getHostApp()!! as CCApplication
            )
        ) {
            AppBridge.requestLogin(
                this, object : LoginSuccessCallback() {
                    override fun onLoginSuccess() {
                        val hostActivity = activity as Activity
                        if (AppBridge.getHostApp() == null || ActivityGuard.canProceed(
                                hostActivity
                            )
                        ) {
                            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
                        }
                    }

                    override fun onCancel() {
                    }
                })
        } else {
            val hostActivity = activity as Activity
            if (AppBridge.getHostApp() == null || ActivityGuard.canProceed(
                    hostActivity
                )
            ) {
                requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
            }
        }
    }

    /**
     * The impression is logged on every call with true, even if the banner is already visible.
     */
    private fun showRenewPanel(visible: Boolean) {
        if (visible) {
            if (AppBridge.getHostApp() != null) {
                LogAgent.trace(
                    "OS_SearchTab", "banner_expiry_hints", null
                )
            }
            requireView().findViewById<LinearLayout>(R.id.panel_renew_subscription).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.panel_renew_subscription).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppBridge.getHostApp() != null) {
            AppLog.e(tag, "CompanyDataMainFragment onCreate")
        }
        EventBus.getDefault().register(this)
    }

    /**
     * A later hide logs the time since here; e.g. resumed at 10000 ms and hidden at 25000 ms logs
     * 15000.
     */
    override fun onResume() {
        super.onResume()
        resumeTimeMillis = System.currentTimeMillis()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            val timeInfo = JSONObject().put("time", System.currentTimeMillis() - resumeTimeMillis)
            if (AppBridge.getHostApp() != null) {
                LogAgent.trace(
                    "OS_SearchTab", "time_duration",
                    timeInfo
                )
            }
        } else {
            // Restarts timing when shown again, so hidden time is not counted.
            resumeTimeMillis = System.currentTimeMillis()
        }
    }

    /**
     * Handles each VipUpdatedEvent on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipUpdated(updateEvent: VipUpdatedEvent) {
        AppLog.e(tag, "接受到 ocd vip 更新事件")
        // The subscriber stays registered from onCreate() to onDestroy(), so events can arrive
        // with no view; refreshTabs() and the banner need requireView().
        if (view == null) return
        refreshTabs()
        unlockFragment?.refreshUnlockState()
        AppLog.e(tag, "更新到期提示")
        // Non-VIP users get no banner here. For VIP users remaining = end timestamp minus current
        // seconds; checks run in order, so near-end wins over used-up unlocks, which wins over
        // expired.
        if (UserPrivilegeManager.getInstance().hasVipPrivilege()) {
            showRenewPanel(false)
            // E.g. end 1000100, now 1000000, threshold 200: remaining 100 gives state 3. With
            // remaining 0 or less, state 4 if unlocks are used up, else 11.
            if ((UserPrivilegeManager.getInstance().subscriptionEndTimeStampFromServer -
                    System.currentTimeMillis() / 1000) > 0 && (UserPrivilegeManager.getInstance().subscriptionEndTimeStampFromServer -
                    System.currentTimeMillis() / 1000) < UserPrivilegeManager.getInstance().daysAheadOfExpireStartRenew
            ) {
                nearExpireState = 3
                requireView().findViewById<TextView>(R.id.tv_near_expire_subscription).text =
                    getString(R.string.ocd_subscription_describe)
                showRenewPanel(true)
                AppLog.e(tag, "updateNearExpireDescription nearly expired")
            } else if (UserPrivilegeManager.getInstance().entOcdUnlockCurTimes >= UserPrivilegeManager.getInstance().entOcdUnlockTotalTimes) {
                if (AppBridge.getHostApp() != null) {
                    LogAgent.trace(
                        "OS_SearchTab", "unlock_limit_hints", null
                    )
                }
                nearExpireState = 4
                requireView().findViewById<TextView>(R.id.tv_near_expire_subscription).text =
                    getString(R.string.ocd_unlock_quantity_run_out_describe)
                showRenewPanel(true)
                AppLog.e(tag, "updateNearExpireDescription quantity running low")
            } else if ((UserPrivilegeManager.getInstance().subscriptionEndTimeStampFromServer -
                    System.currentTimeMillis() / 1000) <= 0
            ) {
                nearExpireState = 11
                requireView().findViewById<TextView>(R.id.tv_near_expire_subscription).text =
                    getString(R.string.ocd_subscription_already_expired_describe)
                showRenewPanel(true)
                AppLog.e(tag, "updateNearExpireDescription expired")
            } else {
                showRenewPanel(false)
            }
        } else {
            showRenewPanel(false)
        }
        //刷新tab的列表信息
        if (updateEvent.isUpdated) {
            // Lists reload only when the event reports an update; pages not yet instantiated are
            // skipped by the null-safe calls.
            collectionFragment?.loadData()
            footprintsFragment?.loadData()
            unlockFragment?.loadData()
            recommendFragment?.loadData()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (AppBridge.getHostApp() != null) {
            AppLog.e(tag, "CompanyDataMainFragment onDestroy")
        }
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fixed four-page adapter whose content per position follows shouldShowRecommendTab() when
     * each page is built.
     */
    inner class MainPageFragmentPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Its size of 4 fixes getCount().
         */
        private var fragmentCache = arrayOfNulls<Fragment>(4)

        override fun getCount(): Int {
            return fragmentCache.size
        }

        /**
         * The id changes with the clock, so FragmentPagerAdapter, which tags and looks up page
         * fragments by id, finds no earlier fragment and calls getItem() for a fresh one.
         */
        override fun getItemId(position: Int): Long {
            return System.currentTimeMillis() + position
        }

        /**
         * Together with the time-based getItemId(), this lets refreshTabs() swap which fragment
         * type sits at each position.
         */
        override fun getItemPosition(any: Any): Int {
            // refresh all fragments when data set changed
            return POSITION_NONE
        }

        override fun getItem(position: Int): Fragment {
            var res: Fragment = CompanyUnlockListFragment.newInstance()

            // Each branch stores the new fragment in its typed field so onVipUpdated() can reach
            // it.
            if (shouldShowRecommendTab()) {
                when (position) {
                    0 -> {
                        res = CompanyRecommendListFragment()
                        res.setArguments(Bundle())
                        recommendFragment = res
                    }
                    unlockTabIndex -> {
                        res = CompanyUnlockListFragment.newInstance()
                        unlockFragment = res
                    }
                    collectionTabIndex -> {
                        res = CompanyCollectionListFragment()
                        res.setArguments(Bundle())
                        collectionFragment = res
                    }
                    footprintsTabIndex -> {
                        res = CompanyFootprintsListFragment()
                        res.setArguments(Bundle())
                        footprintsFragment = res
                    }
                }
            } else {
                when (position) {
                    0 -> {
                        res = CompanyUnlockListFragment.newInstance()
                        unlockFragment = res
                    }
                    unlockTabIndex -> {
                        res = CompanyCollectionListFragment()
                        res.setArguments(Bundle())
                        collectionFragment = res
                    }
                    collectionTabIndex -> {
                        res = CompanyFootprintsListFragment()
                        res.setArguments(Bundle())
                        footprintsFragment = res
                    }
                    footprintsTabIndex -> {
                        res = CompanyRecommendListFragment()
                        res.setArguments(Bundle())
                        recommendFragment = res
                    }
                }
            }
            fragmentCache[position] = res
            return res
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // shouldShowRecommendTab() must return the same value as when getItem() built this
            // page, or the cast throws ClassCastException.
            val fragment = super.instantiateItem(container, position) as Fragment
            if (shouldShowRecommendTab()) {
                when (position) {
                    0 -> {
                        recommendFragment = fragment as CompanyRecommendListFragment
                    }
                    unlockTabIndex -> {
                        unlockFragment = fragment as CompanyUnlockListFragment
                    }
                    collectionTabIndex -> {
                        collectionFragment = fragment as CompanyCollectionListFragment
                    }
                    footprintsTabIndex -> {
                        footprintsFragment = fragment as CompanyFootprintsListFragment
                    }
                }
            } else {
                when (position) {
                    0 -> {
                        unlockFragment = fragment as CompanyUnlockListFragment
                    }
                    unlockTabIndex -> {
                        collectionFragment = fragment as CompanyCollectionListFragment
                    }
                    collectionTabIndex -> {
                        footprintsFragment = fragment as CompanyFootprintsListFragment
                    }
                    footprintsTabIndex -> {
                        recommendFragment = fragment as CompanyRecommendListFragment
                    }
                }
            }
            fragmentCache[position] = fragment
            return fragment
        }
    }

    /**
     * Empty callbacks; page changes have no side effects here.
     */
    private inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageSelected(position: Int) {

        }
    }

    /** 列表tab id, 会根据条件显示对应的列表fragment **/
    private val tabTitleIds = arrayOf(
        R.string.ocd_recommend, // 无VIP或者尚未登录时 第一个展示
        R.string.ocd_unlocked,
        R.string.ocd_collections,
        R.string.ocd_footprints,
    )

    /**
     * Same titles with recommend last; the position constants below index whichever array is
     * active, so unlockTabIndex (1) names collections in this order.
     */
    private val tabTitleIdsWithoutRecommend = arrayOf(
        R.string.ocd_unlocked,
        R.string.ocd_collections,
        R.string.ocd_footprints,
        R.string.ocd_recommend,
    )

    /** 已解锁 tab转存位置信息 **/
    val unlockTabIndex = 1

    /** 收藏 tab转存位置信息 **/
    val collectionTabIndex = 2

    /** 足迹 tab转存位置信息 **/
    val footprintsTabIndex = 3
}
