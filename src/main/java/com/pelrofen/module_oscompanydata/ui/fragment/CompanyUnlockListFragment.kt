/*
 * Shows a paged list of unlocked companies with an unlock-time sort toggle, a count header, an
 * empty view and a subscribe panel. Every fetch goes through
 * RequestCompaniesUnlockViewModel.getUnlockCompanyData(order, isRefresh), and its results come
 * back through unlockData into updateUnlockState, which fills the adapter and settles the
 * load-more footer. The chosen order lives in CompanyUnlockedViewModel.sortOrder, where an empty
 * string means no sort was chosen and requests then send "desc". A change of sortOrder, the lazy
 * first load and a type 1 CompanyEvent each reload the first page, while scrolling to the end
 * appends the next page in the same order.
 */
package com.pelrofen.module_oscompanydata.ui.fragment

import com.pelrofen.module_oscompanydata.app.ext.initLoadMore
import com.pelrofen.module_oscompanydata.app.host.*
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelrofen.BCRLite.CCApplication
import com.pelrofen.camcard.Util
import com.pelrofen.logagent.LogAgent
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.base.BaseNotDataBindingFragment
import com.pelrofen.module_oscompanydata.app.enterprise.EnterpriseDetailActivity
import com.pelrofen.module_oscompanydata.ui.adapter.CompanyUnlocksAdapter
import com.pelrofen.module_oscompanydata.viewmodel.UserPrivilegeManager
import com.pelrofen.module_oscompanydata.viewmodel.request.RequestCompaniesUnlockViewModel
import com.pelrofen.module_oscompanydata.viewmodel.state.CompanyUnlockedViewModel
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import com.pelrofen.module_oscompanydata.app.event.CompanyEvent
import com.pelrofen.module_oscompanydata.app.listener.SortClickListener
import com.pelrofen.module_oscompanydata.app.listener.SubscribeClickListener
import com.pelrofen.module_oscompanydata.app.state.ListResult
import com.pelrofen.module_oscompanydata.data.model.response.UnlockResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompanyUnlockListFragment : BaseNotDataBindingFragment<CompanyUnlockedViewModel>() {
    /**
     * Scoped to this fragment by viewModels(), so its unlockData outlives view recreation along
     * with the fragment.
     */
    private val requestViewModelLazy by viewModels<RequestCompaniesUnlockViewModel>()
    /**
     * One adapter for the fragment's life, starting empty; refresh pages replace its rows and
     * load-more pages append to them.
     */
    private val companyUnlockAdapterLazy by lazy {
        CompanyUnlocksAdapter(arrayListOf())
    }

    companion object {
        /**
         * Count shown in the header until the first response supplies state.total.
         */
        const val INITIAL_VALUE = 0

        fun newInstance() = CompanyUnlockListFragment().apply {
            arguments = Bundle()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ocd_fragment_company_unlock_list
    }

    override fun initData() {
        requireView().findViewById<TextView>(R.id.tv_unlock_company_num).text = getString(
            R.string.ocd_title_companies_unlocked_num,
            INITIAL_VALUE.toString()
        )
        // Empty means "no sort chosen": the icon stays neutral, yet every request maps it to
        // "desc".
        mViewModel.sortOrder.value = ""
    }

    override fun observeData() {
        getRequestViewModel().unlockData.observe(viewLifecycleOwner) {
            updateUnlockState(it)
        }
        // Every sort change passes through applySortState, which both restyles the toggle and
        // reloads page one.
        mViewModel.sortOrder.observeInFragment(this) {
            applySortState(it)
        }
    }

    override fun initView() {
        getAdapter().setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).apply {
            if (context != null) {
                layoutManager = LinearLayoutManager(context)
                setAdapter(this@CompanyUnlockListFragment.getAdapter())
                setHasFixedSize(true)
                // Reaching the list end fetches the next page with isRefresh false, so the result
                // is appended.
                initLoadMore {
                    loadSortedDescending()
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.btn_unlock_time_sort).setOnClickListener(
            SortClickListener(this, 4)
        )
        requireView().findViewById<TextView>(R.id.btn_subscript_now).setOnClickListener(
            SubscribeClickListener(this, 4)
        )
    }

    /**
     * First visible load asks for a refresh page in the current order, or "desc" when none is set.
     */
    override fun lazyLoadData() {
        if ("" == mViewModel.sortOrder.value) {
            getRequestViewModel().getUnlockCompanyData("desc", true)
        } else {
            getRequestViewModel().getUnlockCompanyData(mViewModel.sortOrder.value, true)
        }
    }

    /**
     * 更新解锁状态
     */
    private fun updateUnlockState(state: ListResult<UnlockResponse>) {
        val mAdapter = getAdapter()
        val recycler = requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view)
        val unlockHint = requireView().findViewById<TextView>(R.id.tv_unlock_company_num)
        // An empty success hides the header only while no sort is chosen, so a user who picked a
        // sort still sees the toggle and can change it.
        if (state.isSuccess) {
            if (state.isEmpty) {
                if ("" == mViewModel.sortOrder.value) {
                    showEmptyView(true)
                    showHeaderPart(false)
                } else {
                    showEmptyView(true)
                    showHeaderPart(true)
                }
            } else {
                // For example, a refresh with 20 rows replaces the list, and a following page of 5
                // makes 25 rows.
                if (state.isRefresh) {
                    showEmptyView(false)
                    mAdapter.setList(state.listData)
                    showHeaderPart(true)
                } else {
                    showEmptyView(false)
                    mAdapter.addData(state.listData)
                    showHeaderPart(true)
                }
            }
        } else {
            // A failed first page falls back to the empty view, while a failed later page keeps
            // the rows and the count shown, and the next load-more asks for it again.
            if (state.isRefresh) {
                showEmptyView(true)
                showHeaderPart(false)
            } else {
                recycler.loadMoreFinish(false, true)
                return
            }
        }
        // Reached after any success and after a failed refresh, so the header count always follows
        // state.total there.
        unlockHint.text = getString(R.string.ocd_title_companies_unlocked_num, state.total.toString())
        // Second argument is "more to load": with total 25, 20 rows give true, and after the next
        // 5 rows the count 25 is no longer below 25, giving false. An empty page passes true as
        // the first argument.
        recycler.loadMoreFinish(
            state.listData.size == 0,
            mAdapter.itemCount < state.total
        )
    }

    /**
     * 更新排序展示
     * @param sort 排序情况
     */
    private fun applySortState(sort: String) {
        // "asc" and "desc" highlight the label in blue with an up or down icon, and any other
        // value, including empty, turns it grey with the neutral icon.
        if (sort == "asc") {
            requireView().findViewById<TextView>(R.id.tv_unlock_time).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ocd_color_1da9ff
                )
            )
            requireView().findViewById<ImageView>(R.id.icon_sort)
                .setImageResource(R.drawable.ocd_icon_sort_up)
        } else if (sort == "desc") {
            requireView().findViewById<TextView>(R.id.tv_unlock_time).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ocd_color_1da9ff
                )
            )
            requireView().findViewById<ImageView>(R.id.icon_sort)
                .setImageResource(R.drawable.ocd_icon_sort_down)
        } else {
            requireView().findViewById<TextView>(R.id.tv_unlock_time).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ocd_color_5f5f5f
                )
            )
            requireView().findViewById<ImageView>(R.id.icon_sort)
                .setImageResource(R.drawable.ocd_icon_sort_none)
        }

        // Restarts from page one so rows in the old order are never mixed with the new.
        if ("" == mViewModel.sortOrder.value) {
            getRequestViewModel().getUnlockCompanyData("desc", true)
        } else {
            getRequestViewModel().getUnlockCompanyData(mViewModel.sortOrder.value, true)
        }
    }

    /**
     * 按当前排序加载更多
     */
    private fun loadSortedDescending() {
        // Same order mapping as the refresh paths, but with isRefresh false so updateUnlockState
        // appends.
        if ("" == mViewModel.sortOrder.value) {
            getRequestViewModel().getUnlockCompanyData("desc", false)
        } else {
            getRequestViewModel().getUnlockCompanyData(mViewModel.sortOrder.value, false)
        }
    }

    internal fun getAdapter(): CompanyUnlocksAdapter {
        return companyUnlockAdapterLazy
    }

    private fun getRequestViewModel(): RequestCompaniesUnlockViewModel {
        return requestViewModelLazy
    }

    /**
     * 跳转到企业详情
     */
    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Without a host app or a logged-in user, the tap becomes a login request whose callback
        // is given this fragment and the tapped position.
        if (AppBridge.getHostApp() == null ||
            Util.isNotLoggedIn(AppBridge.getHostApp() as CCApplication)
        ) {
            // Checked first because requireActivity throws when the fragment is detached, in which
            // case the tap is dropped.
            if (activity != null) {
                val fragmentActivity = requireActivity()
                val loginCallback = ItemLoginCallback(this, position)
                AppBridge.requestLogin(fragmentActivity, loginCallback)
            }
        } else {
            val currentActivity = activity as Activity
            // Opens the detail screen, passing the adapter row at the tapped position under
            // "EXTRA_ENTERPRISE".
            if (AppBridge.getHostApp() == null || ActivityGuard.canProceed(currentActivity)) {
                startActivity(
                    Intent(
                        context,
                        EnterpriseDetailActivity::class.java
                    ).putExtra(
                        "EXTRA_ENTERPRISE",
                        getAdapter().getItem(position)
                    )
                )
            }
        }
    }

    /**
     * The empty view and the list are never both visible, and the trace event is sent only when a
     * host app exists.
     */
    private fun showEmptyView(show: Boolean) {
        if (show) {
            if (AppBridge.getHostApp() != null) {
                LogAgent.trace("OS_SearchTab", "show_unlocked_null", null)
            }
            requireView().findViewById<LinearLayout>(R.id.list_empty_view).visibility = View.VISIBLE
            requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.list_empty_view).visibility = View.GONE
            requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
        }
    }

    private fun showHeaderPart(show: Boolean) {
        if (show) {
            requireView().findViewById<RelativeLayout>(R.id.header_part).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the header's space in the layout, unlike GONE, so content below it
            // does not shift.
            requireView().findViewById<RelativeLayout>(R.id.header_part).visibility = View.INVISIBLE
        }
    }

    /**
     * Callable from outside. Any exception from updateBottomPanel is printed and swallowed, for
     * example requireView throwing when the fragment has no view.
     */
    fun refreshUnlockState() {
        try {
            updateBottomPanel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 未登录用户或未解锁用户展示立即开通logo
     */
    private fun updateBottomPanel() {
        // The unlocked list is shown only to a logged-in user with the privilege, and every other
        // case shows the subscribe panel instead.
        if (AppBridge.getHostApp() != null &&
            !Util.isNotLoggedIn(AppBridge.getHostApp() as CCApplication) &&
            UserPrivilegeManager.getInstance().hasPrivilege()
        ) {
            requireView().findViewById<View>(R.id.panel_unpay_view_bottom).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.unlock_content_layout).visibility =
                View.VISIBLE
        } else {
            if (AppBridge.getHostApp() != null) {
                LogAgent.trace("OS_SearchTab", "show_unlocked_subscribe", null)
            }
            requireView().findViewById<View>(R.id.panel_unpay_view_bottom).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.unlock_content_layout).visibility =
                View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration lasts for the whole fragment, not just its view, and is undone in
        // onDestroy.
        super.onCreate(savedInstanceState)
        //初始化eventbus
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        //反初始化eventbus
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. Only type 1 acts, reloading page one in the current order, and
     * every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CompanyEvent) {
        when {
            event.getType() == 1 -> {
                if ("" == mViewModel.sortOrder.value) {
                    getRequestViewModel().getUnlockCompanyData("desc", true)
                } else {
                    getRequestViewModel().getUnlockCompanyData(
                        mViewModel.sortOrder.value,
                        true
                    )
                }
            }

            else -> {
            }
        }
    }
}
