/*
 * Fetches recommended companies in pages of pageSize and posts each success or failure to
 * recommendResult as a ListResult. Only the refresh flag steers paging: true restarts at page 0,
 * false continues from the page after the last successful load.
 */
package com.pelrofen.module_oscompanydata.viewmodel.request

import com.pelrofen.module_oscompanydata.app.host.*
import androidx.lifecycle.MutableLiveData
import com.pelrofen.module_oscompanydata.app.state.ListResult
import com.pelrofen.module_oscompanydata.app.network.companyApi
import com.pelrofen.module_oscompanydata.data.model.bean.SearchItemBean
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class RequestCompaniesRecommendViewModel : BaseViewModel() {

    var pageSize = 10
        private set

    var page = 0
    private val tag = "RequestCompaniesRecommendViewModel"

    // 推荐企业列表
    var recommendResult = MutableLiveData<ListResult<SearchItemBean>>()
        private set

    /** Companies recommended to the user; a refresh restarts at page 0. */
    fun loadRecommendCompanies(isRefresh: Boolean) {
        if (isRefresh) {
            page = 0
        }
        // The network call runs through the base view model's request helper. Its success and
        // error lambdas set the LiveData value directly.
        request(
            {
                companyApi().getRecommendCompanies(AppBridge.userToken(), page, pageSize)
            },
            {
                // This runs before the result is posted, so by the time observers see page N the
                // counter already points at page N+1.
                page++
                recommendResult.value = ListResult(isSuccess = true, isRefresh = isRefresh, isEmpty = it.isEmpty(), hasMore = it.hasMore(), isFirstEmpty = (isRefresh && it.isEmpty()), listData = it.list, total = it.total)
            },
            {
                if (AppBridge.getHostApp() != null) {
                    AppLog.e(tag, it.toString())
                }
                // The error text is the numeric error code as a string, not a message.
                recommendResult.value = ListResult(isSuccess = false, errMessage = it.errCode.toString(), isRefresh = isRefresh, listData = arrayListOf())
            }
        )
    }
}
