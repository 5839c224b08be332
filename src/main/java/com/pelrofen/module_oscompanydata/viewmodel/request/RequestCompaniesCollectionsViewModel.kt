/*
 * Loads the user's collected companies page by page and publishes each outcome, success or
 * failure, as a ListResult in collectionsState for the screen to observe. A refresh resets the
 * page counter, and each successful reply advances it, so the next non-refresh call fetches the
 * following page.
 */
package com.pelrofen.module_oscompanydata.viewmodel.request

import com.pelrofen.module_oscompanydata.app.host.*
import androidx.lifecycle.MutableLiveData
import com.pelrofen.module_oscompanydata.app.state.ListResult
import com.pelrofen.module_oscompanydata.app.network.companyApi
import com.pelrofen.module_oscompanydata.data.model.response.CollectionsResponse
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class RequestCompaniesCollectionsViewModel : BaseViewModel() {

    var pageSize = 10
        private set

    var page = 0
    private val tag = "RequestCompaniesCollectionsViewModel"

    // 收藏企业列表
    var collectionsState = MutableLiveData<ListResult<CollectionsResponse>>()
        private set

    /** Collected companies with the filter's tag (-1 all); a refresh restarts at page 0. */
    fun requestCollections(isRefresh: Boolean, tag: Int?) {
        if (isRefresh) {
            page = 0
        }
        // The first lambda makes the call, the second gets the reply and the third gets the
        // failure. The page moves on only in the success branch, so a failed load can be retried
        // with the same page.
        request(
            {
                companyApi().getCollectCompanies(AppBridge.userToken(), tag ?: -1, page, pageSize)
            },
            {
                // Example: a refresh fetches page 0 and leaves page at 1, so the next load-more
                // asks for page 1.
                page++
                collectionsState.value = ListResult(isSuccess = true, isRefresh = isRefresh, isEmpty = it.isEmpty(), hasMore = it.hasMore(), isFirstEmpty = (isRefresh && it.isEmpty()), listData = it.list, total = it.total)
            },
            {
                if (AppBridge.getHostApp() != null) {
                    // Here this.tag is the log tag field, because the plain name tag in this
                    // method is the filter parameter.
                    AppLog.e(this.tag, it.toString())
                }
                // A failure comes with an empty list and the error code as text, so observers can
                // tell it from an empty success by isSuccess.
                collectionsState.value = ListResult(isSuccess = false, errMessage = it.errCode.toString(), isRefresh = isRefresh, listData = arrayListOf())
            }
        )
    }
}
