/*
 * Drives a search screen that shows one of four panes: history, result list, empty result or
 * error. Search box actions, history taps, retry, pull-to-refresh, source tabs and VIP update
 * events each call viewModel.searchRestaurant with the current searchType. A true third argument
 * is passed on those fresh searches and false on load-more paging. Results come back through the
 * searchResult observer, which picks the pane from searchPageStart, advances it, and tells the
 * list whether more pages may follow. The search limit and VIP flag are pushed into the result
 * adapter at setup and again whenever a VipUpdatedEvent arrives between EventBus registration in
 * onCreate and unregistration in onDestroy.
 */
package com.pelrofen.module_oscompanydata.app.search

import com.pelrofen.module_oscompanydata.app.ext.initLoadMore
import com.pelrofen.module_oscompanydata.app.host.*
import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ToastUtils
import com.pelrofen.logagent.LogAgent
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.base.BaseNotDataBindingActivity
import com.pelrofen.module_oscompanydata.app.enterprise.ClearHistoryListener
import com.pelrofen.module_oscompanydata.app.search.adapter.SearchHistoryAdapter
import com.pelrofen.module_oscompanydata.app.search.adapter.SearchListAdapter
import com.pelrofen.module_oscompanydata.app.widget.recyclerview.SpaceItemDecoration
import com.pelrofen.module_oscompanydata.viewmodel.SearchViewModel
import com.pelrofen.module_oscompanydata.viewmodel.UserPrivilegeManager
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.pelrofen.util.PermissionRequester
import com.pelrofen.module_oscompanydata.app.util.StatusBarUtils
import com.pelrofen.module_oscompanydata.app.event.VipUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class SearchActivity : BaseNotDataBindingActivity<SearchViewModel>() {
    companion object {
        /**
         * A privilege search limit equal to this value counts as unset, and applyUserPrivileges
         * puts 50 in its place.
         */
        const val DEFAULT_VALUE = 0
    }

    /**
     * Read once from the SEARCH_KEY_WORD intent extra in observeData; when it is non-empty, a
     * search starts as the screen opens.
     */
    private var searchKeyword: String? = null

    //adapter
    private lateinit var historyAdapter: SearchHistoryAdapter

    /**
     * Lazy, so the adapter is created on first use; applyUserPrivileges in initView touches it
     * before rvResult binds it.
     */
    private val searchAdapter by lazy { SearchListAdapter(arrayListOf()) }

    //views
    private lateinit var llRoot: LinearLayout
    private lateinit var llHistory: LinearLayout
    private lateinit var llResult: LinearLayout
    private lateinit var etSearch: EditText
    private lateinit var rvHistory: RecyclerView
    private lateinit var rvResult: SwipeRecyclerView
    private lateinit var llError: LinearLayout
    private lateinit var ivDelete: ImageView
    private lateinit var srRefresh: SwipeRefreshLayout
    private lateinit var llEmpty: LinearLayout
    private lateinit var ivClear: ImageView
    private lateinit var tvCancel: TextView
    private lateinit var tvRetry: TextView
    private lateinit var tvGlobal: TextView
    private lateinit var tvNative: TextView
    /**
     * Log tag taken from the runtime class's simple name.
     */
    val Tag = this::class.java.simpleName
    /**
     * Pane codes used by switchPage: 1 history, 2 result list, 3 empty result, 4 error. Starting
     * at 1 makes an early switchPage(1) a no-op.
     */
    private var pageState = 1
    /**
     * State shown before the last real pane change; onBackPressed returns to it from the history
     * pane.
     */
    private var previousPageState = 1
    /**
     * -1 matches no source, so the first switchSearchType(1, false) in initView passes its
     * equality check and styles the tabs.
     */
    private var searchType = -1

    override fun getLayoutId(): Int {
        return R.layout.ocd_activity_search
    }

    override fun onBackPressed() {
        //从其他页面进入搜索记录页面时，返回键回到之前的页面
        if (previousPageState != 1 && pageState == 1) {
            switchPage(previousPageState)
            return
        }
        super.onBackPressed()
    }

    /**
     * Uses the views found in initView, so those lateinit fields must be bound before this runs.
     */
    override fun observeData() {
        // Any error stops the spinner and shows the error pane, whose retry button runs the
        // first-page search again.
        viewModel.error.observe(this) { e ->
            ToastUtils.showShort(e.errorMsg)
            srRefresh.isRefreshing = false
            switchPage(4)
        }

        viewModel.history.observe(this) {
            historyAdapter.setList(it)
        }

        viewModel.searchResult.observe(this) {
            srRefresh.isRefreshing = false
            // The branch is chosen from searchPageStart before the increment below. Page 0 with no
            // rows shows the empty pane; page 0 with rows replaces the list; any later page
            // appends.
            if (viewModel.searchPageStart == 0 && it.data.size == 0) {
                //无结果
                switchPage(3)
            } else if (viewModel.searchPageStart == 0) {
                //第一页，有结果
                rvResult.scrollToPosition(0)
                switchPage(2)
                searchAdapter.setNewResult(it.total, it.data)
            } else {
                //翻页中
                switchPage(2)
                searchAdapter.appendResult(it.total, it.data)
            }
            if (AppBridge.getHostApp() != null) {
                AppLog.e(
                    Tag,
                    "size:${it.data.size} count now:${searchAdapter.getItemCount()} " +
                            "search limit:${searchAdapter.getSearchLimit()}"
                )
            }
            // Advanced only after the branch test above, so the next load-more call requests the
            // following page.
            viewModel.searchPageStart++
            // 满页（20条）时才可能还有更多：非VIP受搜索上限限制，VIP不限
            rvResult.loadMoreFinish(
                it.data.size == 0,
                (it.data.size == 20
                        && ((searchAdapter.itemCount < searchAdapter.getSearchLimit()
                        && !searchAdapter.isVip())
                        || searchAdapter.isVip()))
            )
        }

        // Follows the same steps as an IME search: save the keyword, show the spinner, search from
        // the first page, show results, log the action.
        searchKeyword = intent?.getStringExtra("SEARCH_KEY_WORD")
        if (!TextUtils.isEmpty(searchKeyword)) {
            etSearch.setText(searchKeyword)
            viewModel.saveSearchKey(etSearch.text.toString())
            srRefresh.isRefreshing = true
            viewModel.searchRestaurant(searchType, etSearch.text.toString(), true)
            switchPage(2)
            val params = JSONObject().put("keyword", etSearch.text.toString())
            if (AppBridge.getHostApp() != null) {
                LogAgent.action("OS_EnterpriseSearchPage", "click_search", params)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        //沉浸式状态栏
        StatusBarUtils.transparentStatusBar(this)
        StatusBarUtils.setLightStatusBar(this)
        llHistory = findViewById(R.id.ll_search_history)
        llResult = findViewById(R.id.ll_search_results)
        etSearch = findViewById(R.id.et_search)
        rvHistory = findViewById(R.id.rv_history)
        tvCancel = findViewById(R.id.tv_cancel)
        llRoot = findViewById(R.id.ll_search_root)
        ivDelete = findViewById(R.id.iv_delete_history)
        srRefresh = findViewById(R.id.sr_refresh)
        llEmpty = findViewById(R.id.ll_empty)
        ivClear = findViewById(R.id.iv_search_clear)
        rvResult = findViewById(R.id.rv_results)
        llError = findViewById(R.id.ll_error)
        tvRetry = findViewById(R.id.tv_retry)
        tvGlobal = findViewById(R.id.tv_search_global)
        tvNative = findViewById(R.id.tv_search_native)

        // Pads the root by the status bar height because the bar was made transparent, keeping
        // content below it.
        llRoot.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)

        //历史搜索区域 初始化
        historyAdapter = SearchHistoryAdapter(viewModel.history.value)
        // A history tap fills the box, puts the caret at the end and searches from the first page.
        // Unlike the IME path, it does not call saveSearchKey.
        historyAdapter.setOnItemClickListener { _, _, position ->
            switchPage(2)
            srRefresh.isRefreshing = true
            etSearch.text = Editable.Factory.getInstance()
                .newEditable(historyAdapter.getItem(position))
            etSearch.setSelection(historyAdapter.getItem(position).length)
            viewModel.searchRestaurant(searchType, etSearch.text.toString(), true)
            PermissionRequester.hideSoftInput(this)
            etSearch.clearFocus()
        }
        rvHistory.apply {
            if (context != null) {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                addItemDecoration(SpaceItemDecoration(com.blankj.utilcode.util.SizeUtils.dp2px(8f)))
                adapter = historyAdapter
            }
        }

        //搜索结果列表
        applyUserPrivileges()
        srRefresh.setProgressBackgroundColor(R.color.ocd_color_1da9ff)

        // Selects source 1 without searching. It still logs the click_search_type action, because
        // that logging does not depend on needReSearch.
        switchSearchType(1, false)

        rvResult.apply {
            if (context != null) {
                layoutManager = LinearLayoutManager(context)
                adapter = searchAdapter
                searchAdapter.bindActivity(this@SearchActivity)
                setHasFixedSize(true)
                addItemDecoration(SpaceItemDecoration(com.blankj.utilcode.util.SizeUtils.dp2px(12f)))
                // Load-more passes false so paging continues the current keyword and source.
                initLoadMore {
                    viewModel.searchRestaurant(searchType, etSearch.text.toString(), false)
                }
            }
        }

        //callback
        tvCancel.setOnClickListener {
            switchPage(1)
            etSearch.requestFocus()
            etSearch.setText("")
        }
        ivDelete.setOnClickListener(ClearHistoryListener(this, 1))

        tvRetry.setOnClickListener {
            switchPage(2)
            srRefresh.isRefreshing = true
            viewModel.searchRestaurant(searchType, etSearch.text.toString(), true)
        }

        // Any finger release on the box shows history. Returning false lets the EditText still
        // handle the touch for focus and cursor placement.
        etSearch.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                switchPage(1)
            }
            false
        }
        etSearch.setOnEditorActionListener OnEditor@{ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A blank query is consumed without searching, so the IME search key does nothing.
                if (etSearch.text.toString().isBlank()) {
                    return@OnEditor true
                }
                viewModel.saveSearchKey(etSearch.text.toString())
                srRefresh.isRefreshing = true
                viewModel.searchRestaurant(searchType, etSearch.text.toString(), true)
                switchPage(2)
                val params = JSONObject().put("keyword", etSearch.text.toString())
                if (AppBridge.getHostApp() != null) {
                    LogAgent.action("OS_EnterpriseSearchPage", "click_search", params)
                }
                return@OnEditor true
            }
            return@OnEditor false
        }
        etSearch.addTextChangedListener(SearchTextWatcher(this))
        ivClear.setOnClickListener {
            switchPage(1)
            etSearch.requestFocus()
            etSearch.setText("")
        }

        // Pull-to-refresh reloads the current query from the first page.
        srRefresh.setOnRefreshListener {
            viewModel.searchRestaurant(searchType, etSearch.text.toString(), true)
        }

        tvNative.setOnClickListener {
            switchSearchType(1, true)
        }
        tvGlobal.setOnClickListener {
            switchSearchType(2, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so the event bus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().register(this)

        // log agent页面曝光
        if (AppBridge.getHostApp() != null) {
            LogAgent.pageView("OS_EnterpriseSearchPage", null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because the handler updates views and starts a search.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipUpdated(event: VipUpdatedEvent) {
        if (AppBridge.getHostApp() != null) {
            AppLog.e(Tag, "received updated message:${event.isUpdated}")
        }
        // Only a real update reapplies the limit and VIP flag. A non-blank query is then rerun
        // from the first page so paging follows the new limits.
        if (event.isUpdated) {
            applyUserPrivileges()
            if (etSearch.text.toString().isNotBlank()) {
                srRefresh.isRefreshing = true
                viewModel.searchRestaurant(searchType, etSearch.text.toString(), true)
                switchPage(2)
            }
        }
    }

    private fun applyUserPrivileges() {
        // Example: a limit of 0 becomes 50, and a limit of 30 stays 30.
        val searchLimit =
            if (UserPrivilegeManager.getUserPrivilege().getSearchLimit() == DEFAULT_VALUE)
                50
            else
                UserPrivilegeManager.getUserPrivilege().getSearchLimit()
        val isVip = UserPrivilegeManager.getUserPrivilege().isVip()
        if (AppBridge.getHostApp() != null) {
            AppLog.e(Tag, "limit:${searchLimit} vip:${isVip}")
        }
        searchAdapter.updateSearchLimit(searchLimit)
        searchAdapter.updateVip(isVip)
    }

    private fun switchPage(newPageState: Int) {
        // Repeated calls with the current state return early, so previousPageState is not
        // overwritten. For example, each page of results calls switchPage(2) again.
        if (pageState == newPageState) {
            return
        }
        previousPageState = pageState
        pageState = newPageState

        // Every real pane change hides the keyboard and clears focus from the box.
        PermissionRequester.hideSoftInput(this)
        etSearch.clearFocus()
        when (newPageState) {
            // Leaves srRefresh and llEmpty as they were; hiding llResult hides them together with
            // it.
            1 -> {
                llHistory.visibility = View.VISIBLE
                llResult.visibility = View.GONE
                llError.visibility = View.GONE
            }
            2 -> {
                llHistory.visibility = View.GONE
                llResult.visibility = View.VISIBLE
                srRefresh.visibility = View.VISIBLE
                llEmpty.visibility = View.GONE
                llError.visibility = View.GONE
            }
            3 -> {
                llHistory.visibility = View.GONE
                llResult.visibility = View.VISIBLE
                srRefresh.visibility = View.GONE
                llEmpty.visibility = View.VISIBLE
                llError.visibility = View.GONE
            }
            4 -> {
                llHistory.visibility = View.GONE
                llResult.visibility = View.VISIBLE
                srRefresh.visibility = View.GONE
                llEmpty.visibility = View.GONE
                llError.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 切换搜索源
     * @param newType 新设置的搜索源代号
     */
    private fun switchSearchType(newType: Int, needReSearch: Boolean) {
        if (searchType == newType) return
        searchType = newType
        when (searchType) {
            1 -> {
                updateTabStyle(tvNative, true)
                updateTabStyle(tvGlobal, false)
            }
            2 -> {
                updateTabStyle(tvNative, false)
                updateTabStyle(tvGlobal, true)
            }
        }
        val params = JSONObject().put("type", newType)
        if (AppBridge.getHostApp() != null) {
            LogAgent.action("OS_EnterpriseSearchPage", "click_search_type", params)
        }
        // Only tab clicks pass true, which reruns the current text from the first page under the
        // new source.
        if (needReSearch) {
            switchPage(2)
            srRefresh.isRefreshing = true
            viewModel.searchRestaurant(searchType, etSearch.text.toString(), true)
        }
    }

    /**
     * Switches a tab between the active look (highlighted background, bold, blue text) and the
     * inactive look (plain background, normal weight, grey text).
     */
    private fun updateTabStyle(tab: TextView, active: Boolean) {
        if (active) {
            tab.setBackgroundResource(R.drawable.ocd_round_rect_4_1da9ff_solid_ffffff)
            tab.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tab.setTextColor(resources.getColor(R.color.ocd_color_1da9ff))
        } else {
            tab.setBackgroundResource(R.drawable.ocd_round_rect_4_ffffff)
            tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tab.setTextColor(resources.getColor(R.color.ocd_color_5f5f5f))
        }
    }
}
