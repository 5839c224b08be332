/*
 * Loads the current user's account info from the company API with the user token and publishes it
 * through accountLiveData as a LiveResult. Observers always receive a non-null payload: success
 * wraps the server object, while failure wraps a placeholder account alongside the error code.
 */
package com.pelrofen.module_oscompanydata.viewmodel.request

import com.pelrofen.module_oscompanydata.app.host.*
import androidx.lifecycle.MutableLiveData
import com.pelrofen.module_oscompanydata.app.state.LiveResult
import com.pelrofen.BCRLite.CCApplication
import com.pelrofen.module_oscompanydata.app.network.companyApi
import com.pelrofen.module_oscompanydata.data.model.bean.OcdVipInfo
import com.pelrofen.module_oscompanydata.data.model.bean.UserAccountInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class RequestMyAccountViewModel : BaseViewModel() {
    private val tag = "RequestMyAccountViewModel"

    // 个人账户
    var accountLiveData = MutableLiveData<LiveResult<UserAccountInfo>>()
        private set

    fun getMyAccountUserInfoData() {
        request(
            {
                companyApi().getUserAccountInfo(
                    AppBridge.userToken()
                )
            },
            {
                accountLiveData.value = LiveResult(true, it)
            },
            {
                if (AppBridge.getHostApp() != null) {
                    AppLog.e(tag, it.toString())
                }
                // The placeholder has every numeric field set to -1 and an empty OcdVipInfo, so
                // observers get an object instead of null; the false flag marks it as not real
                // data.
                val userAccountInfo = UserAccountInfo(
                    -1,
                    -1,-1,-1,
                    -1,-1,-1,
                    OcdVipInfo()
                )
                accountLiveData.value =
                    LiveResult(it.errCode, false, userAccountInfo)
            }
        )

    }


}
