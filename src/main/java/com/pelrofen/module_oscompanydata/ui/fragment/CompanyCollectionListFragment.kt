/*
 * Shows a paged list of collected companies from CollectionsResponse results that can be narrowed
 * by collection type, and opens a company's detail screen on tap. The tab value in currentTab
 * drives the flow. A change reaches onFilterChanged, which relabels the filter button and asks
 * requestViewModel for a first page. Each result returns through collectionsState to
 * onCollectionsLoaded, which fills the rows, the count and the empty and header views. The filter
 * popup and CompanyEvent messages change the tab, and reaching the list's end asks for more pages
 * under the same tab.
 */
package com.pelrofen.module_oscompanydata.ui.fragment

import com.pelrofen.module_oscompanydata.app.ext.initLoadMore
import com.pelrofen.module_oscompanydata.app.host.*
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelrofen.BCRLite.CCApplication
import com.pelrofen.camcard.Util
import com.pelrofen.logagent.LogAgent
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.base.BaseNotDataBindingFragment
import com.pelrofen.module_oscompanydata.app.enterprise.EnterpriseDetailActivity
import com.pelrofen.module_oscompanydata.ui.adapter.CompanyCollectionAdapter
import com.pelrofen.module_oscompanydata.ui.adapter.SortAlertFilterAdapter
import com.pelrofen.module_oscompanydata.viewmodel.request.RequestCompaniesCollectionsViewModel
import com.pelrofen.module_oscompanydata.viewmodel.state.CompanyCollectionViewModel
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.pelrofen.module_oscompanydata.app.event.CompanyEvent
import com.pelrofen.module_oscompanydata.data.model.bean.FilterItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.pelrofen.module_oscompanydata.app.state.ListResult
import com.pelrofen.module_oscompanydata.data.model.response.CollectionsResponse

class CompanyCollectionListFragment :
    BaseNotDataBindingFragment<CompanyCollectionViewModel>(){

    /**
     * 使用 by viewModels() 创建ViewModel
     */
    private val requestViewModel: RequestCompaniesCollectionsViewModel by viewModels()

    /**
     * This is a row index in the filter popup, not a filter id. Row 0 carries the all-collected id
     * -1, and rows 1 to 4 carry ids 1 to 4. It picks the highlighted row when the popup is next
     * opened.
     */
    private var selectedFilter = 0
    /**
     * Kept so a new popup can close the previous one and a row tap can dismiss it; null while no
     * popup is open.
     */
    private var popupWindow: PopupWindow? = null

    @get:JvmName("collectionAdapterLazy")
    private val collectionAdapter : CompanyCollectionAdapter by lazy {
        CompanyCollectionAdapter(ArrayList())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so CompanyEvent messages stop reaching the
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.ocd_fragment_company_collection_list
    }


    /**
     * Results are observed with viewLifecycleOwner because onCollectionsLoaded calls
     * requireView(), which needs a live view. Tab changes go to onFilterChanged, which skips a
     * value equal to the last one it handled.
     */
    override fun observeData() {

        //收藏列表请求结果
        requestViewModel.collectionsState.observe(viewLifecycleOwner, Observer { onCollectionsLoaded(it) })
        (getViewModel() as CompanyCollectionViewModel).currentTab.observeInFragment(this, Observer { onFilterChanged(it) })
    }

    /**
     * Shows a count of 0 until the first result arrives, and sets the tab to -1, the all-collected
     * filter that lazyLoadData also requests.
     */
    override fun initData() {
        //初始化
        requireView().findViewById<TextView>(R.id.tv_company_collections_num).text = getString(R.string.ocd_title_companies_collected_num,"0")
        (getViewModel() as CompanyCollectionViewModel).currentTab.value = -1


    }

    override fun initView() {
        collectionAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(
                adapter, view, position
            )
        }

        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).apply {
            if (this.context != null) {
                this.layoutManager = LinearLayoutManager(this.context)
                this.adapter = collectionAdapter
                this.setHasFixedSize(true)
                // The load-more callback asks for the next page under the current tab.
                initLoadMore { loadCollections() }
            }
        }

        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).adapter?.notifyDataSetChanged()

        // Each tap builds a fresh popup; showSortFilterPopup closes any open one first.
        requireView().findViewById<LinearLayout>(R.id.btn_filter).setOnClickListener {
            showSortFilterPopup()
        }

    }

    /**
     * Requests the first page with the all-collected filter -1. true marks a first page, as in
     * onFilterChanged, while loadCollections passes false for later pages.
     */
    override fun lazyLoadData() {
        //预加载
        requestViewModel.requestCollections(true, -1)
    }

    /**
     * 点击收藏进入详情
     */
    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Verification is needed when there is no host app or the user is not logged in. The
        // detail screen then opens only inside runAfterLogin's callback.
        val needsVerification = if (AppBridge.getHostApp() == null) {
            true
        } else {
            Util.isNotLoggedIn(AppBridge.getHostApp() as CCApplication)
        }
        if (needsVerification) {
            if(activity != null) {
                val  requireActivity = requireActivity()

                AppBridge.runAfterLogin(requireActivity) {
                    // The item is read from the adapter when the callback runs. It must be
                    // Parcelable, or the cast throws.
                    val intent = Intent(
                        context, EnterpriseDetailActivity::class.java
                    ).putExtra("EXTRA_ENTERPRISE", getCollectionAdapter().getItem(position) as Parcelable)
                    startActivity(intent)
                }
            }
        } else {
            val  requireActivity = activity as Activity
            var canOpen = true
            // With a host app present, ActivityGuard.canProceed decides whether the detail screen
            // opens.
            if (AppBridge.getHostApp() != null) {
                canOpen = ActivityGuard.canProceed(requireActivity)
            }
            if (canOpen) {
                val intent = Intent(
                    context, EnterpriseDetailActivity::class.java
                ).putExtra("EXTRA_ENTERPRISE", collectionAdapter.getItem(position) as Parcelable)
                startActivity(intent)
            }
        }
    }

    private fun onCollectionsLoaded(result: ListResult<CollectionsResponse>) {
        val collectionAdapter = getCollectionAdapter()
        val recyclerView = requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view)
        val companiesCollectedNumTv = requireView().findViewById<TextView>(R.id.tv_company_collections_num)
        if (result.isSuccess) {
            // This is checked before isRefresh, so an empty result takes this branch whether it is
            // a first or a later page.
            if (result.isEmpty) {
                //根据当前筛选展示对应空列表页
                if((getViewModel() as CompanyCollectionViewModel).currentTab.value!=null && (getViewModel() as CompanyCollectionViewModel).currentTab.value == -1){
                    setEmptyViewVisible(true)
                    setHeaderVisible(false)
                }else if ((getViewModel() as CompanyCollectionViewModel).currentTab.value!=null && (getViewModel() as CompanyCollectionViewModel).currentTab.value == 0){
                    setEmptyViewVisible(true)
                    setHeaderVisible(false)
                }else{
                    setEmptyViewVisible(true)
                    setHeaderVisible(true)
                }
            } else if (result.isRefresh) {
                setEmptyViewVisible(false)
                setHeaderVisible(true)
                // A first page replaces all rows, for example after a filter change.
                collectionAdapter.setList(result.listData)
            } else {
                setEmptyViewVisible(false)
                setHeaderVisible(true)
                // A later page is appended to the rows already shown.
                collectionAdapter.addData(result.listData)
            }
        } else {
            // 请求异常
            if (result.isRefresh) {
                // A failed first page shows the empty view and still falls through to the count
                // and loadMoreFinish below.
                setEmptyViewVisible(true)
                setHeaderVisible(false)
            } else {
                // No footer shows a load-more error, and loadMoreError would stop paging for good;
                // the count and rows stay, and the next load-more asks for the failed page again.
                recyclerView.loadMoreFinish(false, true)
                return
            }
        }
        // The count comes from result.total on every result, including a failed first page.
        companiesCollectedNumTv.text = getString(R.string.ocd_title_companies_collected_num, result.total.toString())
        // Example: with total 25, a first page of 20 rows leaves itemCount 20, below 25, so paging
        // stays on. A second page of 5 makes itemCount 25 and stops it. An empty page reports
        // dataEmpty as true.
        recyclerView.loadMoreFinish(result.listData.size == 0, collectionAdapter.itemCount < result.total)
    }

    /**
     * Values -1 and 1 to 4 are the popup's filter ids and get a highlighted label naming the
     * filter; any other value restores the plain filter label. A first page is requested only when
     * the value differs from selectedIndex. selectedIndex is updated to the value either way, so
     * repeating the same tab changes nothing.
     */
    private fun onFilterChanged(integer: Int) {
        if (integer != (getViewModel() as CompanyCollectionViewModel).selectedIndex.value) {
            when (integer) {
                -1, 1, 2, 3, 4 -> {
                    requireView().findViewById<TextView>(R.id.tv_filter).setTextColor(ContextCompat.getColor(requireContext(), R.color.ocd_color_1da9ff))
                    when(integer){
                        1 -> requireView().findViewById<TextView>(R.id.tv_filter).text = getString(R.string.ocd_collect_type_competitors)
                        2 -> requireView().findViewById<TextView>(R.id.tv_filter).text = getString(R.string.ocd_collect_type_peer)
                        3 -> requireView().findViewById<TextView>(R.id.tv_filter).text = getString(R.string.ocd_collect_type_supplier)
                        4 -> requireView().findViewById<TextView>(R.id.tv_filter).text = getString(R.string.ocd_collect_type_client)
                        -1 -> requireView().findViewById<TextView>(R.id.tv_filter).text = getString(R.string.ocd_all_collected)

                    }
                    requireView().findViewById<ImageView>(R.id.icon_filter).setImageResource(R.drawable.ocd_icon_filter_checked)
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tv_filter).setTextColor(ContextCompat.getColor(requireContext(), R.color.ocd_color_5f5f5f))
                    requireView().findViewById<TextView>(R.id.tv_filter).text = getString(R.string.ocd_filter)
                    requireView().findViewById<ImageView>(R.id.icon_filter).setImageResource(R.drawable.ocd_icon_filter_not_checked)
                }
            }
            requestViewModel.requestCollections(true, integer)
        }
        (getViewModel() as CompanyCollectionViewModel).selectedIndex.value = integer
    }

    private fun loadCollections() {
        // The current tab is passed as it stands, so later pages keep the filter used for the
        // first page.
        requestViewModel.requestCollections(false, (getViewModel() as CompanyCollectionViewModel).currentTab.value)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CompanyEvent) {
        // Type 2 reloads the first page with the all-collected filter, whatever tab is current.
        // The tab and filter label are switched back to all-collected as well.
        if (event.type == 2) {
           setSelectedFilter(0)
           // onFilterChanged skips a value equal to the last one it handled, so an already-current
           // -1 is reloaded here directly. Otherwise, setting the tab drives the reload through
           // onFilterChanged.
           if ((getViewModel() as CompanyCollectionViewModel).currentTab.value == -1) {
               requestViewModel.requestCollections(true, -1)
           } else {
               (getViewModel() as CompanyCollectionViewModel).currentTab.value = -1
           }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //开启订阅
        EventBus.getDefault().register(this)
    }

    private fun showSortFilterPopup(){
        // Closes and forgets any previous popup and restores full window alpha before building a
        // new one, so popups do not stack.
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
            setWindowAlpha(1f)
            popupWindow = null
        }

        // 加载 PopupWindow 的布局
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.ocd_sort_alter_filter_layout, null)

        // 初始化 PopupWindow 内部的 RecyclerView
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = SortAlertFilterAdapter(requireActivity())
        val filters: ArrayList<FilterItem> = ArrayList()
        filters.add(FilterItem(-1,getString(R.string.ocd_all_collected)))
        filters.add(FilterItem(1,getString(R.string.ocd_collect_type_competitors)))
        filters.add(FilterItem(2,getString(R.string.ocd_collect_type_peer)))
        filters.add(FilterItem(3, getString(R.string.ocd_collect_type_supplier)))
        filters.add(FilterItem(4, getString(R.string.ocd_collect_type_client)))
        adapter.setItems(filters)
        recyclerView.adapter = adapter
        // Highlights the row from the last pick; for example, row 0 (all collected) after a type 2
        // event.
        adapter.setSelectedPosition(selectedFilter)
        // Dismisses first, which restores window alpha. It then stores the row and sets currentTab
        // to that row's id, and the tab observer reloads through onFilterChanged.
        adapter.setClickListener { _, _, position ->
            dismissPopup()
            setSelectedFilter(position)
            (getViewModel() as CompanyCollectionViewModel).currentTab.value = filters[position].id
        }

        // 创建 PopupWindow
        popupWindow =
            PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        popupWindow?.setOnDismissListener {
            // 在这里调用清除背景的方法
            resetWindowAlpha()
        }//设置背景实现背景变暗
        // Dims the whole activity window behind the popup; the dismiss listener or dismissPopup
        // sets it back to 1.
        setWindowAlpha(0.3f)
        // 设置 PopupWindow 的其他属性
        popupWindow?.isOutsideTouchable = true // 设置点击外部可关闭弹窗
        popupWindow?.isFocusable = true // 设置弹窗可获取焦点

        // 显示 PopupWindow
        popupWindow?.showAsDropDown(requireView().findViewById(R.id.btn_filter))
    }



    private fun resetWindowAlpha() {
        setWindowAlpha(1f)
    }

    private fun getCollectionAdapter(): CompanyCollectionAdapter {
        return collectionAdapter
    }

    private fun setSelectedFilter(position: Int) {
        selectedFilter = position
    }

    private fun setWindowAlpha(alpha: Float) {
        // The alpha applies to the whole activity window, and assigning the attributes back is
        // what applies the change. The fragment must be attached, since its context is cast to
        // Activity.
        val lp = (context as Activity).window.attributes
        lp.alpha = alpha
        (context as Activity).window.attributes = lp
    }

    /**
     * 空页面样式改变
     */
    private fun setEmptyViewVisible(isVisible: Boolean) {
        if (isVisible) {
            // The trace event is logged only when a host app is present.
            AppBridge.getHostApp()?.let { LogAgent.trace("OS_SearchTab", "show_collections_null", null) }
            requireView().findViewById<LinearLayout>(R.id.list_empty_view).visibility = View.VISIBLE
            requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).visibility = View.GONE
        } else{
            requireView().findViewById<LinearLayout>(R.id.list_empty_view).visibility = View.GONE
            requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
        }
    }

    private fun setHeaderVisible(isVisible:Boolean){
        if(isVisible){
            requireView().findViewById<RelativeLayout>(R.id.header_part).visibility = View.VISIBLE
        }else{
            // INVISIBLE rather than GONE keeps the header's space, so the views below it do not
            // move.
            requireView().findViewById<RelativeLayout>(R.id.header_part).visibility = View.INVISIBLE
        }

    }

    private fun dismissPopup(){
        // Does nothing when no popup is open; otherwise it matches the cleanup at the start of
        // showSortFilterPopup.
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
            setWindowAlpha(1f)
            popupWindow = null
        }
    }

}
