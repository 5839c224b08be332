/*
 * Pages through the user's unlocked companies from the company API and publishes each outcome as a
 * ListResult on unlockData. A refresh resets page to zero before the request. Success advances
 * page so the next non-refresh call fetches the following page, while failure leaves page
 * unchanged so the same page is asked for again.
 */
package com.pelrofen.module_oscompanydata.viewmodel.request

import com.pelrofen.module_oscompanydata.app.host.*
import androidx.lifecycle.MutableLiveData
import com.pelrofen.module_oscompanydata.app.state.ListResult
import com.pelrofen.BCRLite.CCApplication
import com.pelrofen.module_oscompanydata.app.network.companyApi
import com.pelrofen.module_oscompanydata.data.model.response.UnlockResponse
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class RequestCompaniesUnlockViewModel : BaseViewModel() {

    var pageSize = 10
        private set

    var page = 0
    private val tag = "RequestEnterpriseDetailViewModel"

    // 解锁企业列表
    var unlockData = MutableLiveData<ListResult<UnlockResponse>>()
        private set
    fun getUnlockCompanyData(sortType: String?, isRefresh: Boolean) {
        if (isRefresh) {
            page = 0
        }
        request(
            {
                // A null sortType falls back to "desc".
                companyApi().getUnlockCompanies(
                    AppBridge.userToken(),
                    sortType ?: "desc",
                    page,
                    pageSize
                )
            },
            {
                // Runs only on success, so after a refresh loads page 0, page becomes 1 and the
                // next load-more requests page 1.
                page++
                unlockData.value = ListResult(isSuccess = true, isRefresh = isRefresh, isEmpty = it.isEmpty(), hasMore = it.hasMore(), isFirstEmpty = (isRefresh && it.isEmpty()), listData = it.list, total = it.total)
            },
            {
                if (AppBridge.getHostApp() != null) {
                    AppLog.e(tag, it.toString())
                }
                // The error code becomes the errMessage text, with an empty list so observers
                // never see null data.
                unlockData.value = ListResult(isSuccess = false, errMessage = it.errCode.toString(), isRefresh = isRefresh, listData = arrayListOf())
            }
        )

    }

}
