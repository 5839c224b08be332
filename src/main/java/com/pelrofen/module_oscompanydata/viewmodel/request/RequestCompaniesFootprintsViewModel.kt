/*
 * Loads the companies the user has viewed, one page at a time, and posts every outcome to
 * footprintsResult as a ListResult. The page counter is shared between calls: a refresh sets it to
 * 0, and each successful reply adds 1.
 */
package com.pelrofen.module_oscompanydata.viewmodel.request

import com.pelrofen.module_oscompanydata.app.host.*
import androidx.lifecycle.MutableLiveData
import com.pelrofen.module_oscompanydata.app.state.ListResult
import com.pelrofen.module_oscompanydata.app.network.companyApi
import com.pelrofen.module_oscompanydata.data.model.response.FootprintsResponse
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class RequestCompaniesFootprintsViewModel : BaseViewModel() {

    var pageSize = 10
        private set

    /**
     * This is the next page to fetch, counted from 0. It has a public setter, so a write from
     * outside changes which page the next non-refresh load requests.
     */
    var page = 0
    private val tag = "RequestCompaniesFootprintsViewModel"

    // 浏览足迹列表
    var footprintsResult = MutableLiveData<ListResult<FootprintsResponse>>()
        private set

    /** Viewed companies in the sort order ("desc" when none); a refresh restarts at page 0. */
    fun loadFootprints(sortType: String?, isRefresh: Boolean) {
        if (isRefresh) {
            page = 0
        }
        request(
            {
                companyApi().getFootprintCompanies(AppBridge.userToken(), sortType ?: "desc", page, pageSize)
            },
            {
                page++
                footprintsResult.value = ListResult(isSuccess = true, isRefresh = isRefresh, isEmpty = it.isEmpty(), hasMore = it.hasMore(), isFirstEmpty = (isRefresh && it.isEmpty()), listData = it.list, total = it.total)
            },
            {
                if (AppBridge.getHostApp() != null) {
                    AppLog.e(tag, it.toString())
                }
                // The page counter is left as it was, so repeating the same call asks for the same
                // page again.
                footprintsResult.value = ListResult(isSuccess = false, errMessage = it.errCode.toString(), isRefresh = isRefresh, listData = arrayListOf())
            }
        )
    }
}
