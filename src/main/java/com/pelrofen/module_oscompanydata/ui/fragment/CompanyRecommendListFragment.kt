/*
 * Shows a paged list of recommended companies, with an empty view when nothing comes back. The
 * request view model loads pages, and the observer in observeData replaces or appends adapter rows
 * and sets the paging footer state. Tapping a row first checks login: a user who is not logged in
 * is sent through the host's login flow with a callback that holds the clicked position; a
 * logged-in user goes to the detail screen. A bus event can force a first-page reload, so the
 * fragment is registered from onCreate to onDestroy.
 */
package com.pelrofen.module_oscompanydata.ui.fragment

import com.pelrofen.module_oscompanydata.app.ext.initLoadMore
import com.pelrofen.module_oscompanydata.app.host.*
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelrofen.BCRLite.CCApplication
import com.pelrofen.camcard.Util
import com.pelrofen.logagent.LogAgent
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.base.BaseNotDataBindingFragment
import com.pelrofen.module_oscompanydata.app.enterprise.EnterpriseDetailActivity
import com.pelrofen.module_oscompanydata.ui.adapter.CompanyRecommendAdapter
import com.pelrofen.module_oscompanydata.viewmodel.request.RequestCompaniesRecommendViewModel
import com.pelrofen.module_oscompanydata.viewmodel.state.CompanyRecommendViewModel
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.pelrofen.module_oscompanydata.app.event.CompanyEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompanyRecommendListFragment :
    BaseNotDataBindingFragment<CompanyRecommendViewModel>() {
    private val requestViewModel by viewModels<RequestCompaniesRecommendViewModel>()
    /**
     * Internal, so other code in this module can reach the adapter and its rows.
     */
    internal val recommendAdapter by lazy { CompanyRecommendAdapter(arrayListOf()) }

    override fun getLayoutId() = R.layout.ocd_fragment_company_recommend_list

    override fun initView() {
        recommendAdapter.setOnItemClickListener { _, _, position ->
            val app = AppBridge.getHostApp()

            // A missing host app counts as not logged in, so the cast only runs when a host app
            // exists.
            val notLoggedIn = app == null || Util.isNotLoggedIn(app as CCApplication)
            when {
                notLoggedIn -> {
                    activity?.let {
                        val currentActivity = requireActivity()
                        // Carries this fragment and the tapped position into the login flow.
                        val loginCallback = RecommendLoginCallback(this, position)
                        AppBridge.requestLogin(currentActivity, loginCallback)
                    }
                }
                else -> {
                    val currentActivity = activity as Activity
                    // Stays true when there is no host app, so the guard is only consulted when
                    // one is present.
                    var canOpen = true
                    if (AppBridge.getHostApp() != null) {
                        canOpen = ActivityGuard.canProceed(currentActivity)
                    }
                    if (canOpen) {
                        // Sends the tapped row as a Parcelable, plus the "recommend" source tag,
                        // to the detail screen.
                        val intent = Intent(context, EnterpriseDetailActivity::class.java)
                            .putExtra(
                                "EXTRA_ENTERPRISE",
                                recommendAdapter.getItem(position) as Parcelable
                            )
                            .putExtra(
                                "EXTRA_TYPE_FROM",
                                "recommend"
                            )
                        startActivity(intent)
                    }
                }
            }
        }
        val recyclerView = requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view)
        when {
            recyclerView.context != null -> {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.adapter = recommendAdapter
                recyclerView.setHasFixedSize(true)
                recyclerView.initLoadMore {
                    // false requests the next page instead of a refresh.
                    requestViewModel.loadRecommendCompanies(false)
                }
            }
        }
        // The adapter is non-null here whenever the block above attached it, so a full redraw
        // follows.
        when (val adapter = requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).adapter) {
            null -> {}
            else -> adapter.notifyDataSetChanged()
        }
    }

    /**
     * true marks the first-page load that the observer answers with setList.
     */
    override fun lazyLoadData() {
        requestViewModel.loadRecommendCompanies(true)
    }

    override fun initData() {
    }

    override fun observeData() {
        requestViewModel.recommendResult.observe(viewLifecycleOwner) {
            val companies = it.listData
            val count = it.total
            // Every result but a failed load-more ends in loadMoreFinish below.
            val recyclerView = requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view)
            if (it.isSuccess) {
                when {
                    // Empty is tested before the refresh flag, so any empty successful result
                    // shows the empty view.
                    it.isEmpty -> {
                        setEmptyViewVisible(true)
                    }
                    it.isRefresh -> {
                        // first load
                        setEmptyViewVisible(false)
                        // setList replaces every row, while addData below keeps the rows and adds
                        // the new page after them.
                        recommendAdapter.setList(companies)
                    }
                    else -> {
                        // load more
                        setEmptyViewVisible(false)
                        recommendAdapter.addData(companies)
                    }
                }
            } else {
                when {
                    it.isRefresh -> {
                        setEmptyViewVisible(true)
                    }
                    else -> {
                        // No footer shows a load-more error, and loadMoreError would stop paging
                        // for good; the rows stay, and the next load-more asks again.
                        recyclerView.loadMoreFinish(false, true)
                        return@observe
                    }
                }
            }
            // True when this page had no companies, which loadMoreFinish treats as an empty
            // result.
            val emptyCondition = companies.isEmpty()
            // Paging stays on while rows shown are fewer than the total: 10 rows against a total
            // of 30 keeps it on, and at 30 of 30 it stops.
            val moreCondition = recommendAdapter.itemCount < count
            recyclerView.loadMoreFinish(
                emptyCondition, moreCondition
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CompanyEvent) {

        when (event.type) {
            // Type 2 reloads the first page; other types are ignored here.
            2 -> requestViewModel.loadRecommendCompanies(true)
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
                else -> LogAgent.trace("OS_SearchTab", "show_collections_null", null)
            }
            requireView().findViewById<LinearLayout>(R.id.list_empty_view_recommend).visibility = View.VISIBLE
            requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.list_empty_view_recommend).visibility = View.GONE
            requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
        }
    }
}
