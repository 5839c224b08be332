/*
 * Shows a paged list of viewed companies ("footprints") with a count header and an empty view, and
 * caps what the adapter shows using the user's privilege settings. The request view model fetches
 * pages, and the observer in observeData turns each result into an adapter replace or append, the
 * count text and the paging footer state. Every fetch uses the current sortOrder from the state
 * view model, which initData sets to "desc". Bus events can force a first-page reload or re-apply
 * the privilege limits, so the fragment stays registered from onCreate to onDestroy.
 */
package com.pelrofen.module_oscompanydata.ui.fragment

import com.pelrofen.module_oscompanydata.app.ext.initLoadMore
import com.pelrofen.module_oscompanydata.app.host.*
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelrofen.logagent.LogAgent
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.base.BaseNotDataBindingFragment
import com.pelrofen.module_oscompanydata.ui.adapter.CompanyFootprintsAdapter
import com.pelrofen.module_oscompanydata.viewmodel.UserPrivilegeManager
import com.pelrofen.module_oscompanydata.viewmodel.request.RequestCompaniesFootprintsViewModel
import com.pelrofen.module_oscompanydata.viewmodel.state.CompanyFootprintsViewModel
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.pelrofen.module_oscompanydata.app.event.CompanyEvent
import com.pelrofen.module_oscompanydata.app.event.VipUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompanyFootprintsListFragment :
    BaseNotDataBindingFragment<CompanyFootprintsViewModel>() {
    /**
     * Scoped to this fragment; its footprintsResult LiveData is what observeData listens to.
     */
    private val requestViewModel by viewModels<RequestCompaniesFootprintsViewModel>()
    /**
     * Starts empty and is created on first use, which is the updateVipPrivilege call in initView,
     * so limits are set before any rows arrive.
     */
    private val footprintsAdapter by lazy { CompanyFootprintsAdapter(arrayListOf()) }

    override fun getLayoutId() = R.layout.ocd_fragment_company_footprint_list

    override fun initView() {
        // Runs before the adapter is attached, so the first bound rows already see the limit and
        // VIP flags.
        updateVipPrivilege()

        val recyclerView = requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view)
        when {
            recyclerView.context != null -> {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.adapter = footprintsAdapter
                // Only passed when the fragment is attached to an activity; otherwise the adapter
                // keeps whatever activity it had.
                activity?.let { footprintsAdapter.setActivity(it) }
                recyclerView.setHasFixedSize(true)
                recyclerView.initLoadMore {
                    // false asks for the next page rather than a refresh, using the sort order
                    // current at the time of scrolling.
                    requestViewModel.loadFootprints(getViewModel().sortOrder.value, false)
                }
            }
        }
    }

    /**
     * true marks a first-page load, which the observer answers with a replace rather than an
     * append.
     */
    override fun lazyLoadData() {
        requestViewModel.loadFootprints(
            getViewModel().sortOrder.value,
            true
        )
    }

    override fun observeData() {
        // Success and failure results both fall through to the count text and loadMoreFinish at
        // the end, except a failed load-more.
        requestViewModel.footprintsResult.observe(viewLifecycleOwner) {
            // Both views are looked up again on each result, so nothing here holds a view past its
            // lifetime.
            val recyclerView = requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view)
            val tvNum = requireView().findViewById<TextView>(R.id.tv_company_footprints_num)
            if (it.isSuccess) {
                when {
                    // Empty is tested before the refresh flag, so an empty successful result hides
                    // the list whether it was a first page or a later one.
                    it.isEmpty -> {
                        setEmptyViewVisible(true)
                        setHeaderVisible(false)
                    }
                    it.isRefresh -> {
                        // first load
                        setEmptyViewVisible(false)
                        setHeaderVisible(true)
                        // Replaces all rows; the total goes with them so the adapter can weigh it
                        // against its limit.
                        footprintsAdapter.replaceFootprints(it.listData, it.total)
                    }
                    else -> {
                        // load more
                        setEmptyViewVisible(false)
                        footprintsAdapter.appendFootprints(it.listData, it.total)
                        setHeaderVisible(true)
                    }
                }
            } else {
                when {
                    it.isRefresh -> {
                        setEmptyViewVisible(true)
                        setHeaderVisible(false)
                    }
                    else -> {
                        // No footer shows a load-more error, and loadMoreError would stop paging
                        // for good; the count and rows stay, and the next load-more asks again.
                        recyclerView.loadMoreFinish(false, true)
                        return@observe
                    }
                }
            }
            // Set even for a failed first page, so the text always follows the latest total.
            val num = getString(R.string.ocd_title_companies_viewed_num, it.total.toString())
            tvNum.text = num
            // True only when this page brought no rows, which loadMoreFinish treats as an empty
            // result.
            val emptyCondition = it.listData.size == 0
            // Paging goes on while rows shown are fewer than the server total: with 20 rows and a
            // total of 45 it stays on, and once 45 are shown 45 < 45 is false and it stops.
            val moreCondition = footprintsAdapter.itemCount < it.total
            recyclerView.loadMoreFinish(
                emptyCondition, moreCondition
            )
        }
    }

    override fun initData() {
        requireView().findViewById<TextView>(R.id.tv_company_footprints_num).text = getString(
            R.string.ocd_title_companies_viewed_num,
            "0"
        )
        // Sets the sort used by both the first load and every load-more.
        getViewModel().sortOrder.value = "desc"
    }

    private fun updateVipPrivilege() {
        // A limit of 0 means no limit
        footprintsAdapter.setLimit(
            if (UserPrivilegeManager.getInstance().viewLimit == 0) {
                // Stands in for no limit: a viewLimit of 0 gives 9999, while a viewLimit of 5
                // passes through as 5.
                9999
            } else {
                UserPrivilegeManager.getInstance().viewLimit
            }
        )
        footprintsAdapter.setVipLimited(UserPrivilegeManager.getInstance().vipLimited)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment lifetime, not just the view's, and undone in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CompanyEvent) {
        when (event.type) {
            // Type 3 reloads the first page with the current sort; any other type is ignored here.
            3 ->
                requestViewModel.loadFootprints(
                    getViewModel().sortOrder.value, true
                )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipUpdated(event: VipUpdatedEvent) {
        when (event.isUpdated) {
            // Only a true flag re-applies the limits; false leaves the adapter as it is.
            true -> updateVipPrivilege()
            false -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setEmptyViewVisible(isEmpty: Boolean) {
        if (isEmpty) {
            // The trace is sent only when a host app is present.
            when (AppBridge.getHostApp()) {
                null -> {}
                else -> LogAgent.trace("OS_SearchTab", "show_footprints_null", null)
            }
            requireView().findViewById<LinearLayout>(R.id.list_empty_view_footprint).visibility = View.VISIBLE
            requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.list_empty_view_footprint).visibility = View.GONE
            requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
        }
    }

    private fun setHeaderVisible(isHeaderVisible: Boolean) {
        if (isHeaderVisible) {
            requireView().findViewById<RelativeLayout>(R.id.header_part).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the header's space, so the layout below it does not
            // jump.
            requireView().findViewById<RelativeLayout>(R.id.header_part).visibility = View.INVISIBLE
        }
    }
}
