/*
 * Extends the recommended-list adapter for search results and cuts the rows at searchLimit unless
 * vip is set. The limit and the vip flag must be set through updateSearchLimit and updateVip
 * before results arrive, since limited reads them only when rows are added. setNewResult replaces
 * the rows, and appendResult adds after those already shown.
 */
package com.pelrofen.module_oscompanydata.app.search.adapter

import android.app.Activity
import android.content.Intent
import com.pelrofen.module_oscompanydata.app.enterprise.EnterpriseDetailActivity
import com.pelrofen.module_oscompanydata.data.model.bean.SearchItemBean
import com.pelrofen.module_oscompanydata.ui.adapter.CompanyRecommendAdapter

/**
 * The companies found, in the rows of the recommended list. Without premium the list stops at the
 * search limit; a tapped company opens its detail page.
 */
class SearchListAdapter(list: ArrayList<SearchItemBean>) : CompanyRecommendAdapter(list) {
    private var searchLimit = 0
    private var vip = false

    /**
     * Must be called for taps to open anything; the tapped SearchItemBean goes as
     * EXTRA_ENTERPRISE.
     */
    fun bindActivity(activity: Activity) {
        setOnItemClickListener { _, _, position ->
            activity.startActivity(
                Intent(activity, EnterpriseDetailActivity::class.java).putExtra("EXTRA_ENTERPRISE", getItem(position))
            )
        }
    }

    fun setNewResult(total: Int, result: ArrayList<SearchItemBean>) {
        setList(limited(result, 0))
    }

    fun appendResult(total: Int, result: ArrayList<SearchItemBean>) {
        addData(limited(result, itemCount))
    }

    /**
     * Keeps the whole page when vip is set or the page fits, else only what remains of the limit.
     * Example: limit 30, 20 shown and 20 new gives 10. With limit 0 and no vip, nothing is shown.
     */
    private fun limited(result: List<SearchItemBean>, shown: Int): List<SearchItemBean> =
        if (vip || shown + result.size <= searchLimit) result else result.take(maxOf(0, searchLimit - shown))

    fun getSearchLimit() = searchLimit

    fun isVip() = vip

    fun updateSearchLimit(limit: Int) {
        searchLimit = limit
    }

    fun updateVip(isVip: Boolean) {
        vip = isVip
    }
}
