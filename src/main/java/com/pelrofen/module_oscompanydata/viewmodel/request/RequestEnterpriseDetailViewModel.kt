/*
 * Loads and changes the detail data of one company, named by aaaId, and hands every result to the
 * screen through its own LiveData field. loadDetail starts five independent requests and then
 * getUnlockStatus, so their results arrive in no fixed order and each observer has to cope on its
 * own. unlock, collect and cancelCollect build their request bodies from overview and
 * collectStatus as those hold at call time. Every request reads aaaId.value with !!, so aaaId must
 * be set before any method here is called. Every error callback stores a failed result, and it
 * writes a log line only when AppBridge reports a host app.
 */
package com.pelrofen.module_oscompanydata.viewmodel.request

import com.pelrofen.module_oscompanydata.app.host.*
import androidx.lifecycle.MutableLiveData
import com.pelrofen.module_oscompanydata.app.state.LiveResult
import com.pelrofen.module_oscompanydata.app.state.ListResult
import com.alibaba.fastjson.JSONObject
import com.pelrofen.BCRLite.CCApplication
import com.pelrofen.camcard.Util
import com.pelrofen.logagent.LogAgent
import com.pelrofen.module_oscompanydata.R
import com.pelrofen.module_oscompanydata.app.network.enterpriseApi
import com.pelrofen.module_oscompanydata.data.model.bean.CollectStatusBean
import com.pelrofen.module_oscompanydata.data.model.bean.FinancialBean
import com.pelrofen.module_oscompanydata.data.model.bean.ManagerBean
import com.pelrofen.module_oscompanydata.data.model.bean.OverviewBean
import com.pelrofen.module_oscompanydata.data.model.bean.ShareHolderBean
import com.pelrofen.module_oscompanydata.data.model.bean.UnlockRefreshData
import com.pelrofen.module_oscompanydata.data.model.response.ExportDataTaskResponse
import com.pelrofen.module_oscompanydata.viewmodel.UserPrivilegeManager
import com.pelrofen.module_oscompanydata.app.event.CompanyEvent
import me.hgj.jetpackmvvm.base.appContext
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData
import me.hgj.jetpackmvvm.ext.request
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus

class RequestEnterpriseDetailViewModel : BaseViewModel() {

    /**
     * Log tag that every error callback passes to AppLog.e.
     */
    private val Tag = "RequestEnterpriseDetailViewModel"

    /**
     * 企业 aaaId
     * */
    val aaaId = EventLiveData<String>()

    /**
     * 工商信息
     * */
    val overview = EventLiveData<LiveResult<OverviewBean>>()

    /**
     * 财务信息
     * */
    val financial = EventLiveData<LiveResult<FinancialBean>>()

    /**
     * 股东数据
     * */
    val shareholders = MutableLiveData<ListResult<ShareHolderBean>>()

    /**
     * 管理层数据
     * */
    val managers = MutableLiveData<ListResult<ManagerBean>>()

    /**
     * 收藏信息
     * */
    val collectStatus = EventLiveData<LiveResult<CollectStatusBean>>()

    /**
     * 解锁信息
     * 默认 unlocked 为 true
     * */
    val unlockRefresh = EventLiveData<LiveResult<UnlockRefreshData>>()

    /**
     * 数据导出任务
     * */
    val exportTask = MutableLiveData<LiveResult<ExportDataTaskResponse>>()

    init {
        // Observers see an unlocked state, with the other two flags false, until getUnlockStatus
        // answers. Its error path writes this same value back.
        unlockRefresh.value = LiveResult("", true, UnlockRefreshData(true, false, false))
    }

    /**
     * The requests are sent together, not chained. Only the overview request passes true and a
     * loading text, so only it asks the request helper for a loading dialog. Calling this again
     * fetches everything anew and overwrites each field as its answer comes in.
     */
    fun loadDetail() {
        // 工商信息
        request({
            // The !! throws when aaaId holds no value. The same applies to every request below.
            enterpriseApi().getOverview(
                AppBridge.userToken(),
                aaaId.value!!
            )
        }, { overview ->
            this@RequestEnterpriseDetailViewModel.overview.value =
                LiveResult("", true, overview)
            // Posted only after overview holds the new data.
            EventBus.getDefault().post(CompanyEvent(3))
        }, { error ->
            overview.value = LiveResult(
                error.errCode.compareTo(3),
                false,
                null
            )
            // The failed result above does not carry errCode itself. It carries the result of
            // comparing errCode with 3: an errCode of 3 gives 0, and a larger code gives a
            // positive number.
            AppBridge.getHostApp()?.let {
                AppLog.e(Tag, error.toString())
            }
        }, true, appContext.getString(R.string.ocd_loading))

        // 股东信息
        request({
            // On success the list's isEmpty() result and size go straight into the ListResult, so
            // an empty list still counts as a success.
            enterpriseApi().getShareholder(
                AppBridge.userToken(),
                aaaId.value!!
            )
        }, { shareholders ->
            this@RequestEnterpriseDetailViewModel.shareholders.value =
                ListResult(
                    true, "", false, shareholders.isEmpty(),
                    false, false, shareholders, shareholders.size
                )
        }, { error ->
            this@RequestEnterpriseDetailViewModel.shareholders.value =
                ListResult(
                    false, error.errCode.compareTo(3).toString(),
                    false, true, false, false, arrayListOf(), 0
                )
            // The failed ListResult holds an empty list with size 0 and the empty flag set true.
            // Its message is the comparison with 3, turned into a string.
            AppBridge.getHostApp()?.let {
                AppLog.e(Tag, error.toString())
            }
        })

        // 财务信息
        request({
            enterpriseApi().getFinancial(
                AppBridge.userToken(),
                aaaId.value!!
            )
        }, { financial ->
            this@RequestEnterpriseDetailViewModel.financial.value =
                LiveResult("", true, financial)
        }, { error ->
            financial.value = LiveResult(
                error.errCode.compareTo(5),
                false,
                null
            )
            // Financial failures compare errCode with 5, while overview and both lists compare
            // with 3.
            AppBridge.getHostApp()?.let {
                AppLog.e(Tag, error.toString())
            }
        })

        // 管理层数据
        request({
            // Same success and failure pattern as the shareholder request.
            enterpriseApi().getManager(
                AppBridge.userToken(),
                aaaId.value!!
            )
        }, { managers ->
            this@RequestEnterpriseDetailViewModel.managers.value =
                ListResult(
                    true, "", false, managers.isEmpty(),
                    false, false, managers, managers.size
                )
        }, { error ->
            this@RequestEnterpriseDetailViewModel.managers.value =
                ListResult(
                    false, error.errCode.compareTo(3).toString(),
                    false, true, false, false, arrayListOf(), 0
                )
            AppBridge.getHostApp()?.let {
                AppLog.e(Tag, error.toString())
            }
        })

        // 收藏状态信息
        request({
            enterpriseApi().getCollectStatus(
                AppBridge.userToken(),
                aaaId.value!!
            )
        }, {
            // The tags stored here are what collect later sends back to the server.
            collectStatus.value = LiveResult("", true, it)
        }, { error ->
            collectStatus.value = LiveResult(
                error.errCode.compareTo(5),
                false,
                null
            )
            AppBridge.getHostApp()?.let {
                AppLog.e(Tag, error.toString())
            }
        })

        // Unlock status has its own method, so it can also be fetched again on its own after
        // loadDetail.
        getUnlockStatus()
    }

    /**
     * 获取解锁状态信息
     */
    fun getUnlockStatus() {
        request({
            enterpriseApi().getUnlockStatus(
                AppBridge.userToken(),
                aaaId.value!!
            )
        }, {
            // Each flag is true only when the field equals 1, so 0 or any other value reads as
            // false. The middle flag is always false on this path.
            unlockRefresh.value =
                LiveResult(
                    "", true, UnlockRefreshData(
                        it.is_unlocked == 1, false,
                        it.is_recommended == 1
                    )
                )
        }, { error ->
            unlockRefresh.value = LiveResult(
                "", false, UnlockRefreshData(true, false, false)
            )
            // On failure the default unlocked value comes back with success false, so an error
            // never shows a locked state.
            AppBridge.getHostApp()?.let {
                AppLog.e(Tag, error.toString())
            }
        })
    }

    fun unlock() {
        // The body is built inside the request block, so it uses overview as it stands when the
        // request starts. When overview has no data yet, only aaaid is sent.
        request({
            val params = JSONObject()
            overview.value?.data?.run {
                params["company"] = interName.value
                params["company_native"] = nativeName.value
            }
            params["aaaid"] = (aaaId.value!!)
            enterpriseApi().unlock(
                AppBridge.userToken(),
                params.toJSONString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        }, { data ->
            EventBus.getDefault().post(CompanyEvent(1))
            UserPrivilegeManager.instance().refresh()
            // Only this path sets the middle flag to true, and the recommended flag resets to
            // false.
            val unlockData = UnlockRefreshData(true, true, false)
            unlockRefresh.value = LiveResult("", true, unlockData)
        }, { error ->
            unlockRefresh.value = LiveResult(
                error.errCode.compareTo(6), false,
                UnlockRefreshData(true, false, false)
            )
            // The failed result keeps unlocked true and carries the comparison of errCode with 6.
            AppBridge.getHostApp()?.let {
                AppLog.e(Tag, "${error.errCode} ${error.errorMsg} $error")
            }
        }, true, appContext.getString(R.string.ocd_loading))
    }

    fun collect() {
        request({
            val params = JSONObject()
            overview.value?.data?.run {
                params["company"] = interName.value
                params["company_native"] = nativeName.value
            }
            params["aaaid"] = aaaId.value!!
            // The current tags are sent along, so collecting keeps them. When collectStatus has no
            // data, the body carries no tags.
            collectStatus.value?.data?.let {
                params["tags"] = it.tags
            }
            enterpriseApi().collect(
                AppBridge.userToken(),
                params.toJSONString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        }, {
            EventBus.getDefault().post(CompanyEvent(2))
            AppBridge.getHostApp()?.let {
                LogAgent.trace("OS_Company_Detail", "collection_company_success_tips", null)
            }
            // The field is updated only when collectStatus already holds data. After a failure has
            // stored null data, a later success leaves the value as it was.
            collectStatus.value?.data?.let {
                collectStatus.value = LiveResult(
                    appContext.getString(R.string.ocd_collect_success),
                    true,
                    CollectStatusBean(it.tags, true)
                )
            }
        }, { error ->
            collectStatus.value =
                LiveResult(error.errCode.compareTo(5), false, null)
            AppBridge.getHostApp()?.let {
                AppLog.e(Tag, error.toString())
            }
        }, true, appContext.getString(R.string.ocd_loading))
    }

    fun cancelCollect() {
        request({
            val params = JSONObject()
            params["aaaid"] = aaaId.value!!
            enterpriseApi().cancelCollect(
                AppBridge.userToken(),
                params.toJSONString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        }, {
            EventBus.getDefault().post(CompanyEvent(2))
            // A cancelled state is stored directly with an empty tag list, without asking the
            // server for the collect status again.
            collectStatus.value =
                LiveResult(appContext.getString(R.string.ocd_cancel_collect), true, CollectStatusBean(arrayListOf(), false))
        }, { error ->
            AppBridge.getHostApp()?.let {
                AppLog.e(Tag, error.toString())
            }
            // The data is null here, so a later collect success skips its update until the collect
            // status is loaded again.
            collectStatus.value =
                LiveResult(error.errCode.compareTo(5), false, null)
        }, true, appContext.getString(R.string.ocd_loading))
    }

    fun exportCompanyReportData(email: String, aaaidList: Array<String>) {
        request({
            val params: JSONObject = JSONObject().apply {
                put("email", email)
                // fastjson writes the array as a JSON array of ids.
                put("aaaid_list", aaaidList)
            }
            // The source is fixed as "detail_page". The client id is sent only when a host app
            // exists; otherwise an empty string is sent.
            enterpriseApi().exportCompanyReport(
                AppBridge.userToken(),
                "detail_page",
                if (AppBridge.getHostApp() == null) "" else Util.getClientId(),
                params.toJSONString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        }, {
            // Uses the two-argument LiveResult form, with no message.
            exportTask.value = LiveResult(true, it)
        }, { error ->
            AppBridge.getHostApp()?.let {
                AppLog.e(Tag, error.toString())
            }
            // Unlike the other failure paths, the data is an empty response object rather than
            // null, and the code is compared with 7.
            exportTask.value = LiveResult(error.errCode.compareTo(7), false, ExportDataTaskResponse(""))
        })
    }
}
